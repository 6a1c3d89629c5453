/*
 * Reports a fixed agent version string held in a static field.
 */
package com.syratec.cc;

public class AgentVersion {
    private static String BUILD_DOMAIN_AGENT = "13.0.0";

    public static String getVersion() {
        return BUILD_DOMAIN_AGENT;
    }

}
