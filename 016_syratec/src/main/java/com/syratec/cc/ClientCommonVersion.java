/*
 * Holds the client common build version string and returns it unchanged.
 */
package com.syratec.cc;

public class ClientCommonVersion {
    private static String BUILD_CLIENT_COMMON = "13.0.2";

    public static String getVersion() {
        return BUILD_CLIENT_COMMON;
    }

}
