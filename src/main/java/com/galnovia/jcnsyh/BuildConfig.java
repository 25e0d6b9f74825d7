package com.galnovia.jcnsyh;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
