package com.tapjoy.mediation;

public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean(null);
    public static final String APPLICATION_ID = "com.tapjoy.mediation";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "full";
    public static final int VERSION_CODE = 3000;
    public static final String VERSION_NAME = "3.0.0";
}
