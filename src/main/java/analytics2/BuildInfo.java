/*
 * Compile-time build constants; Hit.call attaches versionName as the version parameter of each hit
 * it builds, so changing it changes reported data.
 */
package analytics2;

/**
 * Build configuration values.
 */
public final class BuildInfo {

    public static final boolean debug = false;
    public static final String flavor = "";
    public static final String buildType = "release";
    public static final String suffix = "";
    public static final int schemaVersion = 2;
    public static final String versionName = "1.0.1";
    public static final String gitRevision = "";
    public static final String buildDate = "";
}
