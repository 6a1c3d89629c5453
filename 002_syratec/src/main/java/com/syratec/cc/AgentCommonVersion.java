package com.syratec.cc;

/**
 * Encapsulates the common-agent library version.
 */
public class AgentCommonVersion {
	/**
	 * Held in a non-final static field, so the reported version can be reassigned at runtime by
	 * any code in this class.
	 */
	private static String BUILD_AGENT_COMMON = "13.0.0";

    /**
     * Get the version of the common-agent library.
	 *
	 * @return the version
     */
	public static String getVersion() {
		return BUILD_AGENT_COMMON;
	}
}
