/*
 * Stores, reads, updates and deletes string secrets, scoped by an optional entity id.
 */
package com.syratec.inf.interfaces;

public interface SecretStore {
	long writeSecret(String secret, Long sbcId);
	String readSecret(long secretId, Long sbcId);
	void updateSecret(long secretId, String newPassword, Long sbcId);
	void deleteSecret(Long sbcId);
}
