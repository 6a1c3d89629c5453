/*
 * Supplies the resource common build version string through one static getter.
 */
package com.syratec.cc;

public class ResourceCommonVersion {

    private static String BUILD_RESOURCE_COMMON = "1.4045.0";

    public static String getVersion() {
        return BUILD_RESOURCE_COMMON;
    }
}
