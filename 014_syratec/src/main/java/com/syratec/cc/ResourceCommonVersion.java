/*
 * Exposes the fixed resource common build version through a static getter.
 */
package com.syratec.cc;

public class ResourceCommonVersion {
    private static String BUILD_RESOURCE_COMMON = "1.4085.0";

    public static String getVersion(){
        return BUILD_RESOURCE_COMMON;
    }
}
