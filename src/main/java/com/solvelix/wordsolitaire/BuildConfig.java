package com.solvelix.wordsolitaire;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.solvelix.wordsolitaire";
    public static final String BUILD_TYPE = "release";
    public static final int VERSION_CODE = 3255;
    public static final String VERSION_NAME = "2.7.6";
}
