/*
 * Opens a JDBC connection described by ConnectionParams and reports failure with a checked
 * exception.
 */
package com.syratec.cc.campaign.nlm.db;

import java.sql.Connection;

public interface DbConnectionFactory {

    Connection createConnection(DbConnectionProvider.ConnectionParams params) throws DbConnectionCreationException;
}
