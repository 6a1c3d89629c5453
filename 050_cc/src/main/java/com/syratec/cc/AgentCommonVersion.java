/*
 * Provides a fixed build version string through one static getter, without needing an instance.
 */
package com.syratec.cc;

public class AgentCommonVersion {

    private static String BUILD_AGENT_COMMON = "1.4111.0";

    public static String getVersion() {
        return AgentCommonVersion.BUILD_AGENT_COMMON;
    }
}
