package io.zenvetor;

public final class R {

    private R() {
    }
}
