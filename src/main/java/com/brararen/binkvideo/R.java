package com.brararen.binkvideo;

public final class R {
    private R() {}
}
