package com.lanterix.brawlingheroes.th;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
