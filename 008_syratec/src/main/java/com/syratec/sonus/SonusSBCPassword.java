/*
 * Resolves the device password lazily and caches it in a volatile field: get() fills the cache on
 * its first call, set() overrides it, and sync() clears it so that the next get() resolves again.
 * An encrypted value is looked up first in a system property and then in the config property of
 * the same name, and it is decrypted with the master key file. The plain password property is read
 * only when neither encrypted value is non-empty.
 */
package com.syratec.sonus;

import com.syratec.crypto.DecryptionException;
import com.syratec.crypto.util.AsymmetricCryptor;
import com.syratec.util.VccConfigUtils;

public class SonusSBCPassword {
	/**
	 * Null means "not yet resolved". The field is volatile so a value written by one thread is
	 * seen by others, although two threads can both resolve a cold cache.
	 */
	private volatile String password = null;

	protected String decrypt(String encryptedSecret, String masterKeyFilename) throws DecryptionException {
		return AsymmetricCryptor.decryptString(encryptedSecret, masterKeyFilename);
	}

	protected String getVccPropertyValue(String propertyName) {
		return VccConfigUtils.getPropertyValue(propertyName);
	}

	/**
	 * Get decrypted password from System property 'com.syratec.sonus.encrypted-password',
	 * or property 'com.syratec.sonus.password'. 
	 * @return the cached or newly resolved password
	 * @throws DecryptionException
	 */
	protected String get() throws DecryptionException {
		// The volatile field is read once into a local, so the null check and the return use the
		// same value.
		String result = password;
		if (null==result) {
			String encryptedPassword = System.getProperty("com.syratec.sonus.encrypted-password");
			// The specific master-key property wins, and the generic crypto property is its
			// default. Both may be null, and null is passed to decrypt as is.
			String masterKeyFilename = System.getProperty("com.syratec.sonus.master-key",System.getProperty("vcc.crypto.master-key"));
			if (null==encryptedPassword || encryptedPassword.isEmpty()) {
				encryptedPassword = getVccPropertyValue("com.syratec.sonus.encrypted-password");
			}
			if (null!=encryptedPassword && !encryptedPassword.isEmpty()) {
				result = decrypt(encryptedPassword, masterKeyFilename);
			} else {
				result = getVccPropertyValue("com.syratec.sonus.password");
			}
			// A null plain password is stored too, which leaves the cache empty, so the next call
			// resolves again.
			password = result;
		}
		return result;
	}

	protected void set(String password) {
		this.password = password;
	}

	protected void sync() {
		password = null;
	}
}
