package com.cytavia.kmm.commons;

public final class R {

    private R() {
    }
}
