package com.alveno.weiwanke;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
