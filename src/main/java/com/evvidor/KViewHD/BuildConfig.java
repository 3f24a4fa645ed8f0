package com.evvidor.KViewHD;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
