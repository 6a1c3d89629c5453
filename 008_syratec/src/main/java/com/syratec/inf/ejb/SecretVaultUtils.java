/*
 * Wraps a secret store for one entity type whose row keeps a foreign key to its stored secret.
 * Reads and writes go to the store. When a new secret is written, its id is handed back through
 * the secretIdSetter callback. When a secret is cleared, the key is nulled through that callback
 * and by an UPDATE on the configured table and column, and only then is the store entry deleted.
 * The store and the connection come from replaceable factories.
 */
package com.syratec.inf.ejb;

import com.syratec.inf.interfaces.DBCon;
import com.syratec.inf.interfaces.SecretStore;
import com.syratec.inf.utils.CustomerVaultUtils;
import com.google.common.annotations.VisibleForTesting;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.function.Consumer;
import java.util.function.Supplier;

import javax.ejb.EJBException;
import javax.naming.NamingException;

/*
    A helper class that encapsulates common vault functionality
 */
public class SecretVaultUtils {

    private Supplier<SecretStore> secretStoreFactory = () -> CustomerVaultUtils.getMainSecretStore(true);
    private ConnectionFactory connectionFactory = () -> DBCon.getAppConnection(true);
    private Consumer<Long> secretIdSetter;


    /*
        tableName and fieldName for the sql query resetSecretFk
     */
    private String tableName;
    private String fieldName;

    public SecretVaultUtils(Consumer<Long> secretIdSetter, String tableName, String fieldName) {
        this.secretIdSetter = secretIdSetter;
        this.tableName = tableName;
        this.fieldName = fieldName;
    }



    public String readSecret(Long secretId, Long id) {
        return ( secretId == null ) ? null : secretStoreFactory.get().readSecret(secretId, id);
    }



    /**
     * A null secret means delete. Otherwise a null secretId means no secret exists yet, so one is
     * written and its new id reported through the callback; an existing id is updated in place.
     */
    public void modifySecret(Long secretId, String secret, Long id) {
        if (secret == null) {
            deleteSecret(id, secretId);
        } else if (secretId == null) {
            secretIdSetter.accept(secretStoreFactory.get().writeSecret(secret, id));
        } else {
            secretStoreFactory.get().updateSecret(secretId, secret, id);
        }

    }


    /**
     * The foreign key is cleared, on the entity and in its row, before the store entry is removed.
     */
    public void deleteSecret( Long id, Long secretId) {
        resetSecretFk(id);
        secretStoreFactory.get().deleteSecret(secretId);
    }


    // Clears the secret reference both on the entity and in the database row.
    private void resetSecretFk( Long id) {
        secretIdSetter.accept(null);
        try (Connection conn = connectionFactory.getConnection(); Statement stmt = conn.createStatement()) {
            stmt.executeUpdate( "UPDATE "  + tableName +  " SET " + fieldName +"=null WHERE id=" + id);
        } catch (SQLException | NamingException  e) {
            // Both SQL and JNDI lookup failures surface as EJBException after the entity's key has
            // already been set to null through the callback.
            throw new EJBException(e);
        }
    }


    @VisibleForTesting
    interface ConnectionFactory {
        Connection getConnection() throws NamingException, SQLException;
    }

}
