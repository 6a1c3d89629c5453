/*
 * Prepares the vault database schema by passing the configured master key name to
 * CustomerVaultProvider.prepareDbSchema. An instance comes from get(), and setProvider and
 * setMasterKeyName must be called before run.
 */
package com.syratec.inf.ejb.updates;

import com.syratec.crypto.customer.vault.CustomerVaultProvider;

public class EncryptionForMainDBUpdater extends MainDBUpdater {

    private CustomerVaultProvider provider;
    private String masterKeyName;

    @Override
    public void run() throws Exception {
        provider.prepareDbSchema(masterKeyName);
    }

    private EncryptionForMainDBUpdater() {
        // empty
    }

    public static EncryptionForMainDBUpdater get() {
        return new EncryptionForMainDBUpdater();
    }

    public EncryptionForMainDBUpdater setProvider(CustomerVaultProvider provider) {
        this.provider = provider;
        return this;
    }

    public EncryptionForMainDBUpdater setMasterKeyName(String masterKeyName) {
        this.masterKeyName = masterKeyName;
        return this;
    }
}
