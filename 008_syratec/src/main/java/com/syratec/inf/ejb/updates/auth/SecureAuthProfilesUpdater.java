/*
 * Moves each auth profile's auth_cfg in the current domain into the customer secret store.
 * Profiles of the domain that have no secret-store reference are read through an updatable cursor.
 * Each non-empty auth_cfg blob is decoded as UTF-8 and written to the store with the profile id.
 * The returned store id is then written into auth_cfg_secret_store_fk on the same row. The store
 * is built lazily, so a domain with nothing to migrate never opens the customer vault.
 */
package com.syratec.inf.ejb.updates.auth;

import com.syratec.crypto.customer.vault.CustomerVaultProvider;
import com.syratec.inf.ejb.updates.LocalDomainUpdater;
import com.syratec.inf.interfaces.SecretStore;
import com.syratec.inf.interfaces.impl.CustomerSecretStoreFactory;
import com.syratec.inf.utils.CustomerVaultUtils;
import com.google.common.base.Charsets;
import com.google.common.base.Supplier;

import java.sql.Blob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class SecureAuthProfilesUpdater extends LocalDomainUpdater {
    /**
     * Private so that instances come only from create().
     */
    private SecureAuthProfilesUpdater() {
        super(false, true);
    }

    public static SecureAuthProfilesUpdater create() {
        return new SecureAuthProfilesUpdater();
    }

    @Override
    public void run() throws Throwable {
        Supplier<SecretStore> secretStoreSupplier = getSecretStoreSupplier();
        migrateNonSecureProfiles(secretStoreSupplier);
    }

    /**
     * Rows that already have a secret-store reference are excluded by the WHERE clause, so a rerun
     * touches only profiles that are still unmigrated.
     */
    private void migrateNonSecureProfiles(Supplier<SecretStore> secretStoreSupplier) throws SQLException {
        String selectStatement =
                "SELECT id, auth_cfg, auth_cfg_secret_store_fk from auth_profile WHERE domain_fk=? AND auth_cfg_secret_store_fk IS NULL";

        // CONCUR_UPDATABLE is required because the store id is written back through this result
        // set with updateRow.
        try (PreparedStatement statement = customerConn.prepareStatement(selectStatement,
                ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_UPDATABLE)) {

            statement.setLong(1, domain.domainId);
            try (ResultSet resultSet = statement.executeQuery()) {
                while (resultSet.next()) {
                    long profileId = resultSet.getLong("id");
                    Blob authCfgBlob = resultSet.getBlob("auth_cfg");

                    // Null or empty blobs are skipped and keep a null reference, so a later run
                    // selects them again.
                    if (authCfgBlob != null && authCfgBlob.length() != 0) {
                        SecretStore secretStore = secretStoreSupplier.get();
                        // JDBC blob positions start at 1, so this reads the whole blob from its
                        // first byte.
                        String authConfigJson = new String(authCfgBlob.getBytes(1, (int) authCfgBlob.length()), Charsets.UTF_8);
                        long secretStoreId = secretStore.writeSecret(authConfigJson, profileId);
                        log.debug("Preparing to update auth profile=" + profileId + " with secretStoreId=" + secretStoreId);
                        resultSet.updateLong("auth_cfg_secret_store_fk", secretStoreId);
                        resultSet.updateRow();
                        log.debug("Auth profile=" + profileId + " is secured with id=" + secretStoreId);
                    }
                }
            }
        }
    }

    /**
     * The supplier keeps the first store it creates and returns it on every later call. Errors
     * from building the vault provider go to this updater's log.
     */
    private Supplier<SecretStore> getSecretStoreSupplier() {
        return new Supplier<SecretStore>() {
            private SecretStore secretStore;

            @Override
            public SecretStore get() {
                if (secretStore == null) {
                    CustomerVaultProvider customerVaultProvider = CustomerVaultUtils.getCustomerVaultProvider(
                            domain.domainId,
                            domain.dbInfo,
                            (msg, e) -> log.error(msg, e));
                    secretStore = CustomerSecretStoreFactory.createForUTF8(customerVaultProvider).get();
                }
                return secretStore;
            }
        };
    }
}
