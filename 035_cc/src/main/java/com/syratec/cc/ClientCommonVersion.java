/*
 * Holds the client-common build version string, read through a static getter.
 */
package com.syratec.cc;

public class ClientCommonVersion
{
    private static String BUILD_CLIENT_COMMON = "13.0.72";

    public static String getVersion(){ return BUILD_CLIENT_COMMON; }
}
