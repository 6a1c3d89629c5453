/*
 * Moves plaintext NAS FTP passwords into the SecretStore and links each NAS row to its stored
 * secret through secret_fk. run first reads the id and password of every row that has a password
 * but no secret_fk, then writes each password to the store and sets the returned id on that row.
 * Both statements use one connection. An instance comes from create(), and setDataSource and
 * setStore must be called before run.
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

public class EncryptNasPasswordsUpdate extends MainDBUpdater {

    DataSource dataSource;
    SecretStore store;

    @Override
    public void run() throws Exception {

        // Load NAS with passwords and without secret reference
        try (Connection conn = dataSource.getConnection()) {

            // Local value holder; Lombok @Data generates a constructor for the two final fields
            // and the getters used below.
            @Data
            final class PwdData {
                private final Long id;
                private final String password;
            }

            // All rows are collected before any update runs, so the SELECT's result set is closed
            // before the UPDATE statement is prepared on the same connection.
            List<PwdData> pwdDataList = new LinkedList<>();



            // Selecting data for updating
            try (PreparedStatement ps = conn.prepareStatement("SELECT id,ftp_password FROM nas WHERE secret_fk IS NULL AND ftp_password IS NOT NULL")) {
                try (ResultSet rs = ps.executeQuery()) {
                    while (rs.next()) {
                        Long id = rs.getLong("id");
                        String password = rs.getString("ftp_password");

                        pwdDataList.add(new PwdData(id, password));
                    }
                }
            }

            // Updating data in main DB
            try (PreparedStatement updateStmt = conn.prepareStatement("UPDATE nas SET secret_fk = ? WHERE id = ?")) {
                for (PwdData pwdData : pwdDataList) {

                    // The returned long becomes the row's secret_fk. Rows already given a
                    // secret_fk drop out of the SELECT filter if run is repeated.
                    long id = store.writeSecret(pwdData.getPassword(), pwdData.getId());
                    updateStmt.setLong(1, id);
                    updateStmt.setLong(2, pwdData.getId());

                    updateStmt.executeUpdate();
                }
            }
        }
    }


    /**
     * Private, so instances come only from create().
     */
    private EncryptNasPasswordsUpdate() {
        // empty
    }

    public static EncryptNasPasswordsUpdate create() {
        return new EncryptNasPasswordsUpdate();
    }

    public EncryptNasPasswordsUpdate setDataSource(DataSource dataSource) {
        this.dataSource = dataSource;
        return this;
    }

    public EncryptNasPasswordsUpdate setStore(SecretStore store) {
        this.store = store;
        return this;
    }
}
