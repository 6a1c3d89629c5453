/*
 * Exposes one build version string for the resource common component through a static getter.
 */
package com.syratec.cc;

public class ResourceCommonVersion
{
    private static String BUILD_RESOURCE_COMMON = "130.315.0";
    public static String getVersion() { return BUILD_RESOURCE_COMMON; }
}
