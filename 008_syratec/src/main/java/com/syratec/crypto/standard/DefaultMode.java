package com.syratec.crypto.standard;

/**
 * Block cipher modes, by their JCA names.
 */
public enum DefaultMode {
	GCM("GCM"),
	CBC("CBC");

	private final String jcaName;

	DefaultMode(String jcaName) {
		this.jcaName = jcaName;
	}

	public String getJcaName() {
		return jcaName;
	}
}
