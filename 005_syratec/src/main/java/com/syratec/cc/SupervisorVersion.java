/*
 * Returns a fixed supervisor build version string through a static getter.
 */
package com.syratec.cc;

public class SupervisorVersion {

    private static String BUILD_DOMAIN_SUPERVISOR = "130.240.0";

    public static String getVersion() {
        return BUILD_DOMAIN_SUPERVISOR;
    }
}
