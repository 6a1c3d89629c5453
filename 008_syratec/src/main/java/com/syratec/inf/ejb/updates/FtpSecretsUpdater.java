/*
 * Moves a domain's stored FTP passwords and SSH private keys into a secret store. It reads each
 * credential password that has no secret_fk yet, writes it with writeSecret and records the
 * returned id in secret_fk. It then does the same for security keys linked to those credentials,
 * recording the ids in key_secret_fk. Only credentials referenced by a disposition, campaign or
 * customer settings row are included, and rows already linked to a secret are skipped, so a
 * repeated run handles only what is left.
 */
package com.syratec.inf.ejb.updates;

import com.syratec.inf.interfaces.SecretStore;
import com.syratec.inf.utils.CustomerVaultUtils;
import lombok.Data;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.LinkedList;
import java.util.List;

public class FtpSecretsUpdater extends LocalDomainUpdater {

    /**
     * Appended to both queries, so each query must alias file_transfer_credentials as ft; UNION
     * ALL may repeat ids, which IN ignores, and the null filter drops unset references.
     */
    static private String USED_FILE_CRED_WHERE = " AND ft.id IN (SELECT fk FROM (" +
            "   SELECT file_transfer_credentials_fk fk FROM pd_disposition " +
            "   UNION ALL SELECT file_transfer_credentials_fk fk FROM pd_campaign " +
            "   UNION ALL SELECT transcripts_credentials_fk fk FROM pd_campaign " +
            "   UNION ALL SELECT recordings_default_credentials_fk fk FROM customer_settings " +
            "   UNION ALL SELECT reports_credentials_fk fk FROM customer_settings " +
            "   UNION ALL SELECT transcripts_credentials_fk fk FROM customer_settings " +
            ") cred WHERE fk IS NOT NULL) ";

    public FtpSecretsUpdater() {
        super(false, true);
    }

    @Override
    public void run() throws Throwable {
        // Moving FTP passwords into vault
        @Data
        class PwdData {
            private final Long id;
            private final String password;
        }
        List<PwdData> pwdDataList = new LinkedList<>();
        String query = "SELECT id,password FROM file_transfer_credentials ft" +
                " WHERE domain_fk = ? AND secret_fk IS NULL AND password IS NOT NULL" + USED_FILE_CRED_WHERE;
        // All matching rows are read, and the result set and statement closed, before any secret
        // is written or any row is updated.
        try (PreparedStatement ps = customerConn.prepareStatement(query)) {
            ps.setLong(1, domain.domainId);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    Long id = rs.getLong("id");
                    String password = rs.getString("password");
                    pwdDataList.add(new PwdData(id, password));
                }
            }
        }
        // One store serves both the password loop and the key loop.
        SecretStore store = CustomerVaultUtils.createSecretStore(domain.domainId, domain.dbInfo);
        for (PwdData pwdData : pwdDataList) {
            // The id returned by writeSecret becomes the row's secret_fk, and each row is updated
            // with its own statement.
            long id = store.writeSecret(pwdData.getPassword(), null);
            try (PreparedStatement updateStmt = customerConn.prepareStatement("update file_transfer_credentials set secret_fk = ? where id = ?")) {
                updateStmt.setLong(1, id);
                updateStmt.setLong(2, pwdData.getId());
                updateStmt.executeUpdate();
            }
        }

        // Moving SSH private keys into vault
        @Data
        class KeyData {
            private final Long id;
            private final String keyText;
        }
        List<KeyData> keyDataList = new LinkedList<>();
        // Keys are reached through the file_transfer_credentials_security_key link table and
        // limited to the domain's credentials, the same used-credential filter and keys without
        // key_secret_fk.
        query = String.join("\n",
                "SELECT sk.id,sk.key_text",
                "FROM security_key sk",
                "INNER JOIN file_transfer_credentials_security_key ftsk",
                "ON ftsk.security_key_fk = sk.id",
                "INNER JOIN file_transfer_credentials ft",
                "ON ft.id = ftsk.file_transfer_credentials_fk",
                "WHERE ft.domain_fk = ? AND sk.key_secret_fk IS NULL", USED_FILE_CRED_WHERE);
        try (PreparedStatement ps = customerConn.prepareStatement(query)) {
            ps.setLong(1, domain.domainId);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    Long id = rs.getLong("id");
                    String keyText = rs.getString("key_text");
                    keyDataList.add(new KeyData(id, keyText));
                }
            }
        }
        for (KeyData keyData : keyDataList) {
            long id = store.writeSecret(keyData.getKeyText(), null);
            try (PreparedStatement updateStmt = customerConn.prepareStatement("update security_key set key_secret_fk = ? where id = ?")) {
                updateStmt.setLong(1, id);
                updateStmt.setLong(2, keyData.getId());
                updateStmt.executeUpdate();
            }
        }
    }

}
