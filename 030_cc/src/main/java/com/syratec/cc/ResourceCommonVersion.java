/*
 * Holds the resource-common build version string and returns it through a static getter.
 */
package com.syratec.cc;

public class ResourceCommonVersion {
    private static String BUILD_RESOURCE_COMMON = "130.252.0";

    public ResourceCommonVersion() {
    }

    public static String getVersion() {
        return BUILD_RESOURCE_COMMON;
    }
}
