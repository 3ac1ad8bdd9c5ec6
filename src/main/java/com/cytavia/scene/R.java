package com.cytavia.scene;

public final class R {

    private R() {
    }
}
