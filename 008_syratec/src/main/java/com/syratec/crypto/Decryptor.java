/*
 * Contract for turning encrypted bytes back into plain bytes, failing with DecryptionException.
 */
package com.syratec.crypto;

/**
 * Decrypts data.
 */
public interface Decryptor {

	byte[] decrypt(byte[] data) throws DecryptionException;
}
