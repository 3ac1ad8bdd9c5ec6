package com.cytavia.sourcemap;

public final class R {

    private R() {
    }
}
