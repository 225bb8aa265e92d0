package com.rennonix.dunkeng;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
