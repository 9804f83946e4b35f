package com.js.jeddahhomedelivery;

/**
 * Written by hand in place of the one Gradle generates for a debug build.
 */
public final class BuildConfig {
    public static final boolean DEBUG = true;
}
