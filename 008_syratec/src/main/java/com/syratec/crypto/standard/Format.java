package com.syratec.crypto.standard;

/**
 * Formats of key material in PEM files, by their PEM labels.
 */
public enum Format {
	/** PKCS#8 private key ("PRIVATE KEY"). */
	PKCS8PrivateKeyInfo("PRIVATE KEY"),
	/** X.509 SubjectPublicKeyInfo ("PUBLIC KEY"). */
	SubjectPublicKeyInfo("PUBLIC KEY");

	private final String pemLabel;

	Format(String pemLabel) {
		this.pemLabel = pemLabel;
	}

	public String getPemLabel() {
		return pemLabel;
	}
}
