package com.minelia.android.free;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
