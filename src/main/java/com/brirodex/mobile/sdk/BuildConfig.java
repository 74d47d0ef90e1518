package com.brirodex.mobile.sdk;

/**
 * Stands in for the BuildConfig that Android's build would generate; keep it in step with the pom's version.
 */
public final class BuildConfig {
    public static final String VERSION_NAME = "1.0.0";
    public static final int VERSION_CODE = 1;
}
