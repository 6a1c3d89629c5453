/*
 * Exposes the client-common build version string through a static getter.
 */
package com.syratec.cc;

public class ClientCommonVersion {
    private static String BUILD_CLIENT_COMMON = "1.4030.0";

    public static String getVersion() {
        return BUILD_CLIENT_COMMON;
    }
}
