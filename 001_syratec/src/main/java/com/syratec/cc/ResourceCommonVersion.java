/*
 * Exposes a fixed resource-common build version string through a static getter.
 */
package com.syratec.cc;

public class ResourceCommonVersion
{
    private static String BUILD_RESOURCE_COMMON = "130.240.0";

    public static String getVersion()
    {
        return BUILD_RESOURCE_COMMON;
    }
}
