/*
 * Exposes a fixed SDK version string through a static getter on a class that cannot be
 * instantiated.
 */
package com.draratro.dtv.sonyselect.api;

public final class SdkVersion {

    private SdkVersion() {
    }

    private static final String VERSION = "${project.version}";

    public static String getVersion() {
        return "999.999.999";
    }

}
