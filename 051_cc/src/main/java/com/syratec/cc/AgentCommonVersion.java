/*
 * Supplies a fixed version string through a static getter, without needing an instance.
 */
package com.syratec.cc;

public class AgentCommonVersion {
	private static String BUILD_AGENT_COMMON = "130.273.0";

	public static String getVersion() {
		return AgentCommonVersion.BUILD_AGENT_COMMON;
	}
}
