/*
 * Holds a fixed dotted version string and returns it through one static getter.
 */
package com.syratec.cc;

public class AgentCommonVersion {
    private static String BUILD_AGENT_COMMON = "130.240.0";



    public static String getVersion() {
        return BUILD_AGENT_COMMON;
    }
}
