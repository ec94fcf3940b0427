package com.brararen.device;

public final class R {
    private R() {}
}
