package com.bradano.multishotphotoart;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
