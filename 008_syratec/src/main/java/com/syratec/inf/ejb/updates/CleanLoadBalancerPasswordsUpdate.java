/*
 * Deletes the legacy load-balancer store password property from vcc_config. It then reads every
 * loadbalancer row holding both an encrypted user_password and a secret reference. For each row it
 * decrypts the password and reads the secret store's value for it. All rows are gathered into a
 * list before any write, so the result set is closed before secret-store updates and UPDATEs run.
 * Each collected row then has user_password set to NULL. Instances come from create(), and
 * setDataSource and setStore must be called before run, which dereferences both.
 */
package com.syratec.inf.ejb.updates;

import com.syratec.freedom.Encrypter;
import com.syratec.inf.interfaces.SecretStore;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.LinkedList;
import java.util.List;

import javax.sql.DataSource;

import lombok.Data;

//clean load balancer passwords from the database, moving changed ones into the secret store
public class CleanLoadBalancerPasswordsUpdate extends MainDBUpdater {

    DataSource dataSource;

    SecretStore store;

    @Override
    public void run() throws Exception {
        try (Connection conn = dataSource.getConnection()) {
            List<PwdData> pwdDataList = new LinkedList<>();
            try (PreparedStatement ps = conn.prepareStatement("DELETE FROM vcc_config WHERE property_name=?")) {
                ps.setString(1, "loadbalancer.store.legacy.password");
                ps.executeUpdate();
            }
            // Rows without a secret_fk are not selected, so their user_password stays in the
            // column.
            try (PreparedStatement ps = conn.prepareStatement("SELECT id,user_password,secret_fk FROM loadbalancer WHERE secret_fk IS NOT NULL AND user_password IS NOT NULL")) {
                try (ResultSet rs = ps.executeQuery()) {
                    while (rs.next()) {
                        Long id = rs.getLong("id");
                        String password = Encrypter.decrypt(rs.getString("user_password"));
                        Long secretFk = rs.getLong("secret_fk");
                        // The secret store is read with the secret id and the row id. Its answer
                        // is kept as decryptedPassword for the comparison below.
                        pwdDataList.add(new PwdData(id, password, secretFk, store.readSecret(secretFk, id)));
                    }
                }
            }
            try (PreparedStatement ps = conn.prepareStatement("UPDATE loadbalancer SET user_password = NULL WHERE id = ?")) {
                for (PwdData pwdData : pwdDataList) {
                    // The secret store is rewritten only when its value differs from the decrypted
                    // column password. The column is cleared for every collected row either way.
                    if (!pwdData.getPassword().equals(pwdData.getDecryptedPassword())) {
                        store.updateSecret(pwdData.getSecretFk(), pwdData.getPassword(), pwdData.getId());
                    }
                    ps.setLong(1, pwdData.getId());
                    ps.executeUpdate();
                }
            }
        }
    }

    /**
     * One loadbalancer row as read: id, decrypted column password, secret id, and the value
     * currently held in the secret store.
     */
    @Data
    private static final class PwdData {
        private final Long id;
        private final String password;
        private final Long secretFk;
        private final String decryptedPassword;

        public PwdData(Long id, String password, Long secretFk, String decryptedPassword) {
            this.id = id;
            this.password = password;
            this.secretFk = secretFk;
            this.decryptedPassword = decryptedPassword;
        }

        public Long getId() {
            return id;
        }

        public String getPassword() {
            return password;
        }

        public Long getSecretFk() {
            return secretFk;
        }

        public String getDecryptedPassword() {
            return decryptedPassword;
        }
    }

    /**
     * Construction goes through create() and the chained setters, each of which returns this.
     */
    private CleanLoadBalancerPasswordsUpdate() {

    }

    public static CleanLoadBalancerPasswordsUpdate create() {
        return new CleanLoadBalancerPasswordsUpdate();
    }

    public CleanLoadBalancerPasswordsUpdate setDataSource(DataSource dataSource) {
        this.dataSource = dataSource;
        return this;
    }

    public CleanLoadBalancerPasswordsUpdate setStore(SecretStore store) {
        this.store = store;
        return this;
    }
}
