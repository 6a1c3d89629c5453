/*
 * Exposes one build version string for the client common component through a static getter.
 */
package com.syratec.cc;

public class ClientCommonVersion
{
    private static String BUILD_CLIENT_COMMON = "130.315.0";
    public static String getVersion() { return BUILD_CLIENT_COMMON; }
}
