/*
 * Exposes a fixed build version string, assigned at class initialization, through getVersion.
 */
package com.syratec.cc;

public class ClientCommonVersion {
    private static String BUILD_CLIENT_COMMON;

    static {
        BUILD_CLIENT_COMMON = "130.306.0";
    }

    public static String getVersion(){
        return BUILD_CLIENT_COMMON;
    }
}
