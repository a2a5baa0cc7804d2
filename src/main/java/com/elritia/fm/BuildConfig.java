package com.elritia.fm;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
