package com.cytavia.logger;

public final class R {

    private R() {
    }
}
