/*
 * Holds the resource-common build version string, read through a static getter.
 */
package com.syratec.cc;

public class ResourceCommonVersion
{
    private static String BUILD_RESOURCE_COMMON = "13.0.70";

    public static String getVersion(){ return BUILD_RESOURCE_COMMON; }
}
