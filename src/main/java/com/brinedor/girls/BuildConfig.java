package com.brinedor.girls;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
