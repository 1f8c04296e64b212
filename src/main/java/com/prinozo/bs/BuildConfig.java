package com.prinozo.bs;

/**
 * Automatic generated for each package
 */
public final class BuildConfig {
    /**
     * Decide if is debug or release
     */
    public final static boolean DEBUG = true;
}
