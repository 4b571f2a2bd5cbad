package tv.actionlog;

/**
 * Build config Class
 *
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String PACKAGE_NAME = "com.draratro.dtv.interactivetvutil.client";
    public static final String BUILD_TYPE = "release";
}
