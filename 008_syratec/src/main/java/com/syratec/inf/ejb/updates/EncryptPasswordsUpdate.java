/*
 * Moves stored passwords of one table into a SecretStore. Rows with a password but no secret
 * reference are read, each password is decrypted and written to the store, and the id the store
 * returns is saved in the row's reference column. Rows that already hold a reference are skipped,
 * so a rerun handles only the rest.
 */
package com.syratec.inf.ejb.updates;

import com.syratec.inf.interfaces.SecretStore;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.LinkedList;
import java.util.List;

import javax.sql.DataSource;

import lombok.AllArgsConstructor;
import lombok.Value;

@AllArgsConstructor
public class EncryptPasswordsUpdate extends MainDBUpdater {

    private final String tableName;
    private final String originalPasswordField;
    private final String secretFkField;
    private final DataSource dataSource;
    private final SecretStore store;

    @Override
    public void run() throws Exception {
        // All rows are collected before any update, so the SELECT's result set is closed before
        // the same connection writes.
        List<PwdData> pwdDataList = new LinkedList<PwdData>();
        try (Connection conn = dataSource.getConnection()) {
            try (PreparedStatement ps = conn.prepareStatement("SELECT id," + originalPasswordField + " FROM " + tableName + " WHERE " + secretFkField + " IS NULL AND " + originalPasswordField + " IS NOT NULL")) {
                try (ResultSet rs = ps.executeQuery()) {
                    while (rs.next()) {
                        Long id = rs.getLong("id");
                        String password = com.syratec.freedom.Encrypter.decrypt(rs.getString(originalPasswordField));
                        pwdDataList.add(new PwdData(id, password));
                    }
                }
            }
            try (PreparedStatement ps = conn.prepareStatement("UPDATE " + tableName + " SET " + secretFkField + " = ? WHERE id = ?")) {
                for (PwdData pwdData : pwdDataList) {
                    // writeSecret gets the plain password and the row id, and the id it returns
                    // becomes the reference value.
                    long id = store.writeSecret(pwdData.getPassword(), pwdData.getId());
                    ps.setLong(1, id);
                    ps.setLong(2, pwdData.getId());
                    ps.executeUpdate();
                }
            }
        }
    }

    @Value
    private static class PwdData {
        Long id;
        String password;
    }
}
