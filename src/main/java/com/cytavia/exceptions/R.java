package com.cytavia.exceptions;

public final class R {

    private R() {
    }
}
