/*
 * Returns a fixed build version string through one static accessor.
 */
package com.syratec.cc;

public class AgentCommonVersion
{
    private static String BUILD_AGENT_COMMON="130.300.0";

    public static String getVersion()
    {
        return(BUILD_AGENT_COMMON);
    }
}
