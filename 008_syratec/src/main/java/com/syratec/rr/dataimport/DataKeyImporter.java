/*
 * Moves the customer's data keys onto the current master key. load first deletes every existing
 * row of the destination data_key table. For each source row it then decrypts key_ciphertext with
 * the import password, encrypts it again under the master key named by CustomerVaultUtils, and
 * records that name in master_key_name. Finally it writes the rows through SimpleDataImporter's
 * load.
 */
package com.syratec.rr.dataimport;

import com.syratec.crypto.util.AsymmetricCryptor;
import com.syratec.inf.utils.CustomerVaultUtils;
import com.syratec.rr.context.ExecutionContext;
import com.syratec.rr.database.Table;
import com.syratec.rr.reader.DatabaseImporter;
import com.syratec.rr.util.EncryptionUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Collection;

import lombok.extern.slf4j.Slf4j;

import org.dbunit.dataset.datatype.DataTypeException;

@Slf4j
public class DataKeyImporter extends SimpleDataImporter implements DatabaseImporter {
    /**
     * The list comes from a system property and falls back to the built-in list. Splitting on
     * commas with any surrounding whitespace turns "a , b,c" into a, b and c.
     */
    private static final Collection<String> MASTER_KEY_DIRS = Arrays.asList(
            System.getProperty(
                    "five9.crypto.customer.vault.masterKeyDirs",
                    "/home/five9inf/ssl,/etc/vcc/ssl,/home/five9inf/vcc/ssl,resource://master-keys"
            ).split("\\s*,\\s*")
    );
    public static final String MASTER_KEY_NAME = "master_key_name";

    private final String password;

    DataKeyImporter(Table table, String password) {
        super(table, true);
        this.password = password;
    }

    @Override
    public int load(Connection connection, ExecutionContext context) throws SQLException, DataTypeException {
        // The delete runs before any key is converted, so the destination holds only the rows this
        // load writes.
        try (PreparedStatement dataKeys = connection.prepareStatement("DELETE FROM data_key")) {
            log.debug("Deleting old data keys");
            int count = dataKeys.executeUpdate();
            log.debug("{} data keys deleted", count);
        }

        String masterKeyName = CustomerVaultUtils.getMasterKeyName();
        log.debug("DKI_DL master key name: {}", masterKeyName);

        table().forEach(row -> {
            log.debug("DKI_DL id:{}, domain_fk:{}, master_key:{}",
                    row.get("id"), row.get("domain_fk"), row.get(MASTER_KEY_NAME));
            row.column("key_ciphertext")
                    .update(key -> decryptKey(masterKeyName, String.valueOf(key), context));
            row.column(MASTER_KEY_NAME).set(masterKeyName);
        });

        log.debug("DKI_DL Data key is updated, new values:");
        table().forEach(row -> log.debug("DKI_DL id:{}, domain_fk:{}, master_key:{}",
                row.get("id"), row.get("domain_fk"), row.get(MASTER_KEY_NAME)));

        return super.load(connection, context);
    }

    private String decryptKey(String masterKeyName, String key, ExecutionContext context) {
        try {
            log.debug("DKI_DL Found key: {} going to encrypt it with {}", key, masterKeyName);
            EncryptionUtils encryptingUtils = new EncryptionUtils(password);
            return context.invokeStatic(String.class, () -> AsymmetricCryptor.encryptBytes(encryptingUtils.decryptB(key), masterKeyName, MASTER_KEY_DIRS));
        } catch (Exception e) {
            // Any decryption or encryption failure is rethrown unchecked from inside the per-row
            // lambda.
            throw new RuntimeException(e);
        }
    }
}
