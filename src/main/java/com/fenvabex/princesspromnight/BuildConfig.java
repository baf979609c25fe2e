package com.fenvabex.princesspromnight;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
