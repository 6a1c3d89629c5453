/*
 * Holds one static build version string and returns it unchanged.
 */
package com.syratec.cc;

public class ClientCommonVersion {
    private static String BUILD_CLIENT_COMMON = "130.280.0";

    public static String getVersion() {
        return BUILD_CLIENT_COMMON;
    }

}
