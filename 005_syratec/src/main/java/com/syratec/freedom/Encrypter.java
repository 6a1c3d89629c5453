/*
 * Wraps EncryptingUtils with a one-character prefix that marks the scheme: encrypt prepends 'A',
 * and decrypt checks for that prefix and strips it before decrypting the rest. Null passes through
 * both methods as null.
 */
package com.syratec.freedom;

import com.syratec.util.EncryptingUtils;

public final class Encrypter
{
	public static final String MASKED_PASSWORD = "5fdbef2f-5e8b-4783-9d81-8fae4418f0a8";
	private static final char ENCRYPTION_TYPE = 'A';

	public static String encrypt(String value){
		return value == null ? null : ENCRYPTION_TYPE + EncryptingUtils.encrypt(value);
	}

	public static String decrypt(String value){
		if (value == null)
		{
			return null;
		} else if (value.isEmpty())
		{
			// An empty value has no prefix character to check, so it is rejected.
			throw new RuntimeException("unexpected encrypted value");
		} else if (value.charAt(0) == ENCRYPTION_TYPE)
		{
			return EncryptingUtils.decrypt(value.substring(1));
		} else {
			throw new RuntimeException("unknown encryption type: " + value.charAt(0));
		}
	}

	private Encrypter(){}
}
