package com.syratec.cc;

public class ResourceCommonVersion {
    /** The version of the Call Center Common jar that is using this class. */
    private static String BUILD_RESOURCE_COMMON = Version.BUILD_WS;

    /**
     * @return version_string
     */
    public static String getVersion() {
        // Returns the workstation build number; it tracks BUILD_WS only once this class is
        // recompiled.
        return BUILD_RESOURCE_COMMON;
    }
}
