/*
 * Moves load balancer passwords from the secret store back into the loadbalancer table. Run reads
 * every row that has a secret_fk and fetches each secret. It then writes the secret, encrypted,
 * into user_password, clears secret_fk and deletes the secret. Both the DataSource and the
 * SecretStore must be set through the fluent setters after create and before run. Run opens its
 * own connection from the DataSource rather than using mainConn.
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

public class ResetLoadBalancerPasswordsUpdate extends MainDBUpdater {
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
            // All secrets are collected and the result set closed before the first UPDATE, so rows
            // are not changed while the query is still being read.
            List<PwdData> pwdDataList = new LinkedList<>();
            try (PreparedStatement ps = conn.prepareStatement("SELECT id,secret_fk FROM loadbalancer WHERE secret_fk IS NOT NULL");
                 ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    Long id = rs.getLong("id");
                    Long secretFk = rs.getLong("secret_fk");

                    pwdDataList.add(new PwdData(id, secretFk, store.readSecret(secretFk, id)));
                }
            }
            try (PreparedStatement ps = conn.prepareStatement("UPDATE loadbalancer SET user_password = ? , secret_fk = NULL WHERE id = ?")) {
                for (PwdData pwdData : pwdDataList) {
                    ps.setString(1, Encrypter.encrypt(pwdData.getPassword()));
                    ps.setLong(2, pwdData.getId());
                    ps.executeUpdate();
                    // The secret is deleted only after its row update returns; if an update or
                    // delete throws, the loop stops and the remaining rows keep their secret_fk
                    // and secrets.
                    store.deleteSecret(pwdData.getSecretFk());
                }
            }
        }
    }

    /**
     * Private, so instances come only from create() followed by the setters.
     */
    private ResetLoadBalancerPasswordsUpdate() {
    }

    public static ResetLoadBalancerPasswordsUpdate create() {
        return new ResetLoadBalancerPasswordsUpdate();
    }

    public ResetLoadBalancerPasswordsUpdate setDataSource(DataSource dataSource) {
        this.dataSource = dataSource;
        return this;
    }

    public ResetLoadBalancerPasswordsUpdate setStore(SecretStore store) {
        this.store = store;
        return this;
    }
}
