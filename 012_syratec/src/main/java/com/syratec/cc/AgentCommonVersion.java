/*
 * Exposes a fixed build version string through one static getter.
 */
package com.syratec.cc;

public class AgentCommonVersion {

    private static String BUILD_AGENT_COMMON = "1.4085.0";


    @SuppressWarnings("unused")
    public static String getVersion() {
        return BUILD_AGENT_COMMON;
    }

}
