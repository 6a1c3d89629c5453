package com.syratec.crypto.standard;

/**
 * Paddings, by their JCA names.
 */
public enum DefaultPadding {
	PKCS5_PADDING("PKCS5Padding"),
	NO_PADDING("NoPadding");

	private final String jcaName;

	DefaultPadding(String jcaName) {
		this.jcaName = jcaName;
	}

	public String getJcaName() {
		return jcaName;
	}
}
