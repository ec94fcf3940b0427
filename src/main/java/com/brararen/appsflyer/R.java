package com.brararen.appsflyer;

public final class R {
    private R() {}
}
