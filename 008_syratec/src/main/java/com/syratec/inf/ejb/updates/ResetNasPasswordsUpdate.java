/*
 * Copies NAS FTP passwords from the secret store back into the nas table. Rows with a secret_fk
 * are read first. Each row then gets ftp_password set to the value readSecret returned, and its
 * secret_fk set to NULL. The stored secret is then deleted. Create, setDataSource and setStore
 * must all be called before run, which uses only that DataSource's connection.
 */
package com.syratec.inf.ejb.updates;

import com.syratec.inf.interfaces.SecretStore;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.LinkedList;
import java.util.List;

import javax.sql.DataSource;

import lombok.Data;

public class ResetNasPasswordsUpdate extends MainDBUpdater {
    DataSource dataSource;
    SecretStore store;

    @Override
    public void run() throws Exception {
        @Data
        final class PwdData {
            private final Long id;
            private final Long secretFk;
            private final String password;
        }

        try (Connection conn = dataSource.getConnection()) {
            List<PwdData> pwdDataList = new LinkedList<>();
            try (PreparedStatement ps = conn.prepareStatement("SELECT id,secret_fk FROM nas WHERE secret_fk IS NOT NULL");
                 ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    Long id = rs.getLong("id");
                    // getLong would give 0 for SQL NULL, but the WHERE clause keeps only non-null
                    // secret_fk values.
                    Long secretFk = rs.getLong("secret_fk");

                    pwdDataList.add(new PwdData(id, secretFk, store.readSecret(secretFk, id)));
                }
            }
            // Runs only after every secret has been read, so a read failure leaves the table
            // unchanged.
            try (PreparedStatement ps = conn.prepareStatement("UPDATE nas SET ftp_password = ? , secret_fk = NULL WHERE id = ?")) {
                for (PwdData pwdData : pwdDataList) {
                    ps.setString(1, pwdData.getPassword());
                    ps.setLong(2, pwdData.getId());
                    ps.executeUpdate();
                    // Deleting after the update keeps a secret until its password is stored in the
                    // row.
                    store.deleteSecret(pwdData.getSecretFk());
                }
            }
        }
    }

    private ResetNasPasswordsUpdate() {
    }

    public static ResetNasPasswordsUpdate create() {
        return new ResetNasPasswordsUpdate();
    }

    public ResetNasPasswordsUpdate setDataSource(DataSource dataSource) {
        this.dataSource = dataSource;
        return this;
    }

    public ResetNasPasswordsUpdate setStore(SecretStore store) {
        this.store = store;
        return this;
    }
}
