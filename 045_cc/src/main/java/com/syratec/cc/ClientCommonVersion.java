/*
 * Holds one fixed version string and hands it out through a static getter.
 */
package com.syratec.cc;

public class ClientCommonVersion {
    private static String BUILD_CLIENT_COMMON = "13.0.40";

    public static String getVersion() {
        return BUILD_CLIENT_COMMON;
    }
}
