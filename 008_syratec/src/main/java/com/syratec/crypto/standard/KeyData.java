package com.syratec.crypto.standard;

/**
 * Key material read from a key file, in the format it was read as.
 */
public class KeyData {

	private final Format format;
	private final byte[] encoded;

	public KeyData(Format format, byte[] encoded) {
		this.format = format;
		this.encoded = encoded.clone();
	}

	public Format getFormat() {
		return format;
	}

	/** The DER bytes of the key. */
	public byte[] getEncoded() {
		return encoded.clone();
	}
}
