package com.evledex.xiaomitv;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
