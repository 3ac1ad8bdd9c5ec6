package com.cytavia.utils;

public final class R {

    private R() {
    }
}
