package com.syratec.cc;

public class ClientCommonVersion {

    /**
     * Returned by getVersion; kept in step with the other build version strings.
     */
    private static String BUILD_CLIENT_COMMON = "130.328.0";

    /**
     * Returns client common version
     *
     * @return client common version
     */
    public static String getVersion() {
        return BUILD_CLIENT_COMMON;
    }
}
