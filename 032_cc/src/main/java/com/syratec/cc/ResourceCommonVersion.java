/*
 * Holds one fixed version string and returns it through a static getter.
 */
package com.syratec.cc;

public class ResourceCommonVersion {
    private static String BUILD_RESOURCE_COMMON = "130.301.0";

    public static String getVersion() {
        return BUILD_RESOURCE_COMMON;
    }
}
