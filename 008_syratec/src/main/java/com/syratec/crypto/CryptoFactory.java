package com.syratec.crypto;

/**
 * Gives the encryptor and decryptor of one cipher set-up.
 */
public interface CryptoFactory {

	/**
	 * Both come from one set-up, so the decryptor reverses the encryptor's output.
	 */
	Encryptor getEncryptor();

	Decryptor getDecryptor();
}
