package com.syratec.cc.campaign.nlm.db;

import com.syratec.inf.DBInfo;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Supplies database connections of the number list manager together with what they were opened
 * for. A provider may return null when no connection can be had at the moment.
 */
@FunctionalInterface
public interface DbConnectionProvider {

    /**
     * Callers close what they get, for example with try-with-resources; null means no connection
     * could be had now, so check before use.
     */
    ExtConnection getExtConnection();

    /**
     * A connection and the parameters it was opened with; closing it closes the connection.
     */
    class ExtConnection implements AutoCloseable {

        private final Connection connection;
        private final ConnectionParams connectionParams;

        public ExtConnection(Connection connection, ConnectionParams connectionParams) {
            this.connection = connection;
            this.connectionParams = connectionParams;
        }

        public Connection getConnection() {
            return connection;
        }

        public ConnectionParams getConnectionParams() {
            return connectionParams;
        }

        /**
         * Each call opens a new statement on the wrapped connection, and the caller closes it.
         */
        public Statement createStatement() throws SQLException {
            return connection.createStatement();
        }

        @Override
        public void close() throws SQLException {
            // Only the connection is closed; the params stay readable, so toString still works
            // afterwards.
            connection.close();
        }

        @Override
        public String toString() {
            // Shows the params only, never the connection object.
            return "ExtConnection{" + connectionParams + "}";
        }
    }

    /**
     * Which data source of which customer database a connection belongs to.
     */
    final class ConnectionParams {

        /**
         * Which of the customer database's data sources the connection was opened on.
         */
        public enum DataSourceType {
            CUSTOMER_MASTER,
            CUSTOMER_SLAVE
        }

        private final DataSourceType dataSourceType;
        private final DBInfo dbInfo;

        public ConnectionParams(DataSourceType dataSourceType, DBInfo dbInfo) {
            this.dataSourceType = dataSourceType;
            this.dbInfo = dbInfo;
        }

        public DataSourceType getDataSourceType() {
            return dataSourceType;
        }

        public DBInfo getDbInfo() {
            return dbInfo;
        }

        @Override
        public String toString() {
            return "ConnectionParams{" + dataSourceType + ", " + dbInfo + "}";
        }
    }
}
