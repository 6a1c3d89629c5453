package com.syratec.cc;

/**
 * Holds this module's build version, currently the same string as Version.VERSION_ID.
 */
public class ClientCommonVersion {
    /**
     * The build version.
     */
    private static String BUILD_CLIENT_COMMON = "130.329.0";
     
    /**
     * @return The build version of the client common module.
     */
    public static String getVersion() {
        return BUILD_CLIENT_COMMON;
    }
}
