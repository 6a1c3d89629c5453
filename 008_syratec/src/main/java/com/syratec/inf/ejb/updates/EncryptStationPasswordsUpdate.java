/*
 * Moves station passwords into a secret store. It first reads every station row that has a
 * password but no secret_fk, then writes each password to the store and saves the returned id in
 * secret_fk. Both passes use one connection, and all rows are buffered before any update runs.
 * Both setters must be called before run.
 */
package com.syratec.inf.ejb.updates;

import com.syratec.inf.interfaces.StringSecretStore;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.LinkedList;
import java.util.List;

import javax.sql.DataSource;

import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.Value;
import lombok.experimental.Accessors;

/**
 * Create with get(); the setters return this, so calls can be chained.
 */
@NoArgsConstructor(staticName = "get")
@Accessors(chain = true)
public class EncryptStationPasswordsUpdate extends MainDBUpdater {

    @Setter DataSource dataSource;

    @Setter StringSecretStore store;
    
    @Override
    public void run() throws Exception {
        List<PwdData> pwdDataList = new LinkedList<>();

        try(Connection conn = dataSource.getConnection()) {
            try(PreparedStatement ps = conn.prepareStatement("SELECT id,password FROM station WHERE secret_fk IS NULL AND password IS NOT NULL");
                    ResultSet rs = ps.executeQuery();
            ){
                // The whole result set is read and closed here, before the update pass starts.
                while (rs.next()) {
                    String id = rs.getString("id");
                    String password = rs.getString("password");
                    pwdDataList.add(new PwdData(id,password));
                }
            }

            try(PreparedStatement ps = conn.prepareStatement("UPDATE station SET secret_fk = ? WHERE id = ?" );
            ) {
                for (PwdData pwdData : pwdDataList) {
                    // The station id is passed along with the password, and the store returns the
                    // id that secret_fk will point to.
                    long id = store.writeSecret(pwdData.getPassword(), pwdData.getId());
                    ps.setLong(1, id);
                    ps.setString(2, pwdData.getId());
                    // Once a row has secret_fk set, the select filter skips it on later runs.
                    ps.executeUpdate();
                }
            }
        }
        
    }
    
    @Value
    private static class PwdData {
        private final String id;
        private final String password;
    }
}
