package com.ralnetec.virtualworld;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
