/*
 * Adapts a customer vault provider to the SecretStore and StringSecretStore contracts. Secret text
 * is encoded with one fixed charset before it is stored, and decoded with the same charset when it
 * is read. An encryption context id, given as a Long or a String, is turned into bytes and passed
 * with every add, update and get call, while delete takes only the store id. Vault failures are
 * logged and rethrown as unchecked exceptions, so callers never see a checked exception.
 */
package com.syratec.inf.interfaces.impl;

import com.syratec.crypto.customer.vault.CustomerVaultProvider;
import com.syratec.crypto.customer.vault.VaultException;
import com.syratec.inf.interfaces.SecretStore;
import com.syratec.inf.interfaces.StringSecretStore;
import com.google.common.primitives.Longs;

import java.nio.charset.Charset;

import org.jboss.logging.Logger;

import static com.google.common.base.Preconditions.checkNotNull;
import static com.google.common.base.Throwables.propagate;

/**
 * Customer secret store
 * 
 * All write, update and read methods throw RuntimeExceptions if some error occurred.
 * The exceptions error messages will be written into log file.
 * 
 */
public class CustomerSecretStore implements SecretStore, StringSecretStore {

    private static final Logger LOG = Logger.getLogger(CustomerSecretStore.class);
    
    /**
     * Shared by every call and the only collaborator. The id returned by addNewSecret is the key
     * that is later passed to update, read and delete.
     */
    private final CustomerVaultProvider customerVault;
    /**
     * Encodes secret text and String context ids, and decodes the secrets that are read back. A
     * store built with a different charset than the writer's can decode non-ASCII text
     * differently.
     */
    private final Charset charset;

    private CustomerSecretStore(final CustomerVaultProvider customerVault, final Charset charset) {
        this.customerVault = customerVault;
        this.charset = charset;
    }

    /**
     * Rejects null arguments here, so every instance holds a vault and a charset. The private
     * constructor forces all creation through this path.
     */
    public static CustomerSecretStore create(final CustomerVaultProvider customerVault, final Charset charset) {
        checkNotNull(customerVault, "customerVault");
        checkNotNull(charset, "charset");
        return new CustomerSecretStore(customerVault, charset);
    }

    @Override
    public long writeSecret(final String data, final Long encryptionContextId) {
        checkNotNull(data, "data");
        LOG.debug("writeSecret encryptionContextId=" + encryptionContextId);
        final byte[] bytes = data.getBytes(charset);
        try {
            return customerVault.addNewSecret(bytes, toBytes(encryptionContextId));
        } catch (VaultException e) {
            LOG.error("Cannot write secret data", e);
            // Guava's propagate rethrows unchecked exceptions unchanged and wraps checked ones in
            // a RuntimeException. The throw tells the compiler that no value is returned on this
            // path.
            throw propagate(e);
        }
    }

    @Override
    public void updateSecret(final long secretStoreId, final String data, final Long encryptionContextId) {
        checkNotNull(data, "data");
        LOG.debug("updateSecret secretStoreId=" + secretStoreId + "; encryptionContextId=" + encryptionContextId);
        final byte[] bytes = data.getBytes(charset);
        try {
            customerVault.updateSecret(secretStoreId, bytes, toBytes(encryptionContextId));
        } catch (VaultException e) {
            LOG.error("Cannot update secret data for secretStoreId=" + secretStoreId, e);
            throw propagate(e);
        }
    }

    @Override
    public String readSecret(final long secretStoreId, final Long encryptionContextId) {
        LOG.debug("readSecret secretStoreId=" + secretStoreId + "; encryptionContextId=" + encryptionContextId);
        try {
            final byte[] secret = customerVault.getSecret(secretStoreId, toBytes(encryptionContextId));
            return new String(secret, charset);
        } catch (VaultException e) {
            LOG.error("Cannot read secret data for secretStoreId=" + secretStoreId, e);
            throw propagate(e);
        }
    }

    @Override
    public void deleteSecret(final Long secretStoreId) {
        LOG.debug("deleteSecret secretStoreId=" + secretStoreId);
        if (secretStoreId != null) {
            try {
                customerVault.deleteSecret(secretStoreId);
            } catch (VaultException e) {
                LOG.error("Cannot delete secret for secretStoreId=" + secretStoreId, e);
                throw propagate(e);
            }
        }
    }

    /**
     * Uses Guava's 8-byte big-endian encoding, so 1L becomes 00 00 00 00 00 00 00 01. The method
     * is static because it needs no charset.
     */
    private static byte[] toBytes(Long id) {
        return id != null ? Longs.toByteArray(id) : null;
    }

    @Override
    public long writeSecret(final String data, final String encryptionContextId) {
        checkNotNull(data, "data");
        LOG.debug("writeSecret encryptionContextId=" + encryptionContextId);
        final byte[] bytes = data.getBytes(charset);
        try {
            return customerVault.addNewSecret(bytes, toBytes(encryptionContextId));
        } catch (VaultException e) {
            LOG.error("Cannot write secret data", e);
            throw propagate(e);
        }
    }

    @Override
    public String readSecret(final long secretStoreId, final String encryptionContextId) {
        LOG.debug("readSecret secretStoreId=" + secretStoreId + "; encryptionContextId=" + encryptionContextId);
        try {
            final byte[] secret = customerVault.getSecret(secretStoreId, toBytes(encryptionContextId));
            return new String(secret, charset);
        } catch (VaultException e) {
            LOG.error("Cannot read secret data for secretStoreId=" + secretStoreId, e);
            throw propagate(e);
        }
    }

    @Override
    public void updateSecret(final long secretStoreId, final String data, final String encryptionContextId) {
        checkNotNull(data, "data");
        LOG.debug("updateSecret secretStoreId=" + secretStoreId + "; encryptionContextId=" + encryptionContextId);
        final byte[] bytes = data.getBytes(charset);
        try {
            customerVault.updateSecret(secretStoreId, bytes, toBytes(encryptionContextId));
        } catch (VaultException e) {
            LOG.error("Cannot update secret data for secretStoreId=" + secretStoreId, e);
            throw propagate(e);
        }
    }

    /**
     * An instance method because it needs the store's charset. Null stays null, as in the Long
     * variant.
     */
    private byte[] toBytes(String id) {
        return id != null ? id.getBytes(charset) : null;
    }

}
