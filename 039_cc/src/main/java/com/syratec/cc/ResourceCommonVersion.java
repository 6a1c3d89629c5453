package com.syratec.cc;

/**
 * Holds this module's build version, currently the same string as Version.VERSION_ID.
 */
public class ResourceCommonVersion {
    /**
     * The build version.
     */
    private static String BUILD_RESOURCE_COMMON = "130.329.0";
     
    /**
     * @return The build version of the resource common module.
     */
    public static String getVersion() {
        return BUILD_RESOURCE_COMMON;
    }
}
