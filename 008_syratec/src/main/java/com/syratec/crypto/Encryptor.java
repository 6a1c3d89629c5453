/*
 * Contract for turning plain bytes into encrypted bytes, failing with EncryptionException.
 */
package com.syratec.crypto;

/**
 * Encrypts data.
 */
public interface Encryptor {

	byte[] encrypt(byte[] data) throws EncryptionException;
}
