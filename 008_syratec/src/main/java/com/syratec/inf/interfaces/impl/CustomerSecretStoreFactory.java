/*
 * Supplies SecretStore instances backed by one customer vault provider and one charset, both
 * checked for null once at creation. createForUTF8 does the same with UTF-8 fixed.
 */
package com.syratec.inf.interfaces.impl;

import com.syratec.crypto.customer.vault.CustomerVaultProvider;
import com.syratec.helper.Supplier;
import com.syratec.inf.interfaces.SecretStore;
import com.google.common.base.Charsets;

import java.nio.charset.Charset;

import static com.google.common.base.Preconditions.checkNotNull;

/**
 * Customer secret store factory
 * 
 */
public class CustomerSecretStoreFactory implements Supplier<SecretStore> {

    private final CustomerVaultProvider customerVault;
    private final Charset charset;

    private CustomerSecretStoreFactory(final CustomerVaultProvider customerVault, final Charset charset) {
        this.customerVault = customerVault;
        this.charset = charset;
    }

    public static CustomerSecretStoreFactory create(final CustomerVaultProvider customerVault, final Charset charset) {
        checkNotNull(customerVault, "customerVault");
        checkNotNull(charset, "charset");
        return new CustomerSecretStoreFactory(customerVault, charset);
    }

    public static CustomerSecretStoreFactory createForUTF8(final CustomerVaultProvider customerVault) {
        return create(customerVault, Charsets.UTF_8);
    }

    @Override
    public SecretStore get() {
        return CustomerSecretStore.create(customerVault, charset);
    }

}
