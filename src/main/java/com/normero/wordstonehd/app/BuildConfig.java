package com.normero.wordstonehd.app;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
