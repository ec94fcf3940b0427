/*
 * Three outcomes a permission lookup can report: granted, denied or not found.
 */
package com.brararen;

enum Permissions {
    GRANTED,
    DENIED,
    NOT_FOUND
}
