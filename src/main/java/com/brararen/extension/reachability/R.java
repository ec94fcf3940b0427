package com.brararen.extension.reachability;

/**
 * R
 * com.brararen.extension.reachability
 *
 */

public final class R {

    private R() {}
}
