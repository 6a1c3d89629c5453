package com.syratec.crypto.customer.vault;

/**
 * Keeps secrets encrypted in a database. Each secret is encrypted with the current data key of
 * its owner; a data key is kept encrypted with a master key. The context given with a secret is
 * bound to it: the secret can only be read with the same context.
 */
public interface CustomerVaultProvider {

	/** Creates the vault tables when missing, and the owner's first data key under the master key. */
	void prepareDbSchema(String masterKeyName) throws VaultException;

	/** @return the id of the new secret */
	long addNewSecret(byte[] secret, byte[] context) throws VaultException;

	/**
	 * Throws VaultException when the secret is missing or the context differs from the one stored.
	 */
	byte[] getSecret(long secretId, byte[] context) throws VaultException;

	/**
	 * The secret is encrypted again under the current data key with the given context.
	 */
	void updateSecret(long secretId, byte[] secret, byte[] context) throws VaultException;

	void deleteSecret(long secretId) throws VaultException;
}
