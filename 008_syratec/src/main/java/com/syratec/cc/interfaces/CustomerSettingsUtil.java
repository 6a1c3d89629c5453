/*
 * Writes one customer_settings row for a domain, linking it to two optional file-transfer
 * credential records, and builds the partition-bound home object for customer settings. The insert
 * binds the domain id first, then handles each credential in turn: a non-empty one without an id
 * is inserted before its id is bound, and an empty one leaves its column NULL. All SQL runs on the
 * caller's connection; only the statement is closed here.
 */
package com.syratec.cc.interfaces;

import com.syratec.cc.interfaces.impl.CustomerSettingsLocalHomeImpl;
import com.syratec.datamodel.impl.EntityHomeObject;
import com.syratec.db.DatabaseException;
import com.syratec.inf.SqlUtil;
import com.syratec.inf.fileTransfer.common.FTCredentialUtil;
import com.syratec.inf.fileTransfer.common.FTCredentials;
import com.syratec.inf.fileTransfer.util.FTUtil;
import com.syratec.inf.interfaces.IdGen;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CustomerSettingsUtil {
    private static final Logger log = LoggerFactory.getLogger(FTCredentialUtil.class);

    /**
     * Pairs the settings home interface with its implementation class and binds the result to the
     * given partition through EntityHomeObject.
     */
    public static CustomerSettingsLocalHome getCustomerSettingsLocalHome(Long partitionId) {
        return EntityHomeObject.createHomeObject(CustomerSettingsLocalHomeImpl.class, CustomerSettingsLocalHome.class,
                partitionId);
    }

    /**
     * The id is read after the optional insert and unboxed by setLong, so it must be non-null by
     * then; the nested insert uses the same connection and id factory as the outer row.
     */
    private static void fillStatementWithCredentials(FTCredentials credentials, PreparedStatement statement,
            Long domainId, Connection connection, IdGen factory, int fieldIndex) throws DatabaseException, SQLException {
        if (FTUtil.isCredentialNonEmpty(credentials)) {
            if (credentials.getId() == null) {
                FTCredentialUtil.insertToDatabasePlainSQL(credentials, domainId, connection, factory);
            }
            statement.setLong(fieldIndex, credentials.getId());
        } else {
            // Empty credentials store no record, so the foreign key column stays NULL instead of
            // pointing at one.
            statement.setNull(fieldIndex, Types.BIGINT);
        }
    }

    public static void insertToDatabasePlainSQL(FTCredentials recordingCredentials, FTCredentials reportCredentials,
                                                Long domainId, Connection connection, IdGen factory) throws DatabaseException {
        StringBuilder sql = new StringBuilder(256);
        sql.append("insert into ").append("customer_settings");
        sql.append(" (").append("domain_fk").append(", ");
        sql.append("recordings_default_credentials_fk").append(", ");
        sql.append("reports_credentials_fk").append(") values (?,?,?)");

        PreparedStatement statement = null;

        try {
            statement = connection.prepareStatement(sql.toString());
            // Placeholders are 1-based, and post-increment gives domain 1, recording credentials 2
            // and report credentials 3, matching the column order in the SQL.
            int idx = 1;
            statement.setLong(idx++, domainId);
            fillStatementWithCredentials(recordingCredentials, statement, domainId, connection, factory, idx++);
            fillStatementWithCredentials(reportCredentials, statement, domainId, connection, factory, idx++);
            statement.execute();
        } catch (Exception e) {
            String message = "failed to save customer settings for domain#" + domainId;
            log.error(message, e);
            throw new DatabaseException(message, e);
        } finally {
            // Runs on success and failure alike; the connection stays open for the caller.
            SqlUtil.close(statement);
        }
    }

}
