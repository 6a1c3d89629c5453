package com.syratec.crypto.standard;

/**
 * Secret-key algorithms, by their JCA names.
 */
public enum DefaultAlgorithm {
	AES("AES");

	private final String jcaName;

	DefaultAlgorithm(String jcaName) {
		this.jcaName = jcaName;
	}

	public String getJcaName() {
		return jcaName;
	}
}
