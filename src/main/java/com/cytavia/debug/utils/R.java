package com.cytavia.debug.utils;

public final class R {

    private R() {
    }
}
