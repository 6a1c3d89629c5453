/*
 * Static helpers that read and write one integer status column in a per-domain table. Each call
 * takes a new connection from the supplier and closes the connection, statement and result set
 * through try-with-resources.
 */
package com.syratec.connectors.subs;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.function.Supplier;

public class SubscriptionStatusDbMeta {
    /**
     * The %1$d placeholder takes the domain id; for domain 42 this gives connector_42_subs_status.
     */
    private static final String TABLE_TMPL = "connector_%1$d_subs_status";

    public static final String FIELD_NAME = "status";
    public static final int DEFAULT_STATUS = 0;

    private SubscriptionStatusDbMeta() {}

    public static String getStatusTableName(long domainId) {
        return String.format(TABLE_TMPL, domainId);
    }

    /**
     * Returns the status from the first row that the query returns.
     */
    public static int readDbStatus(Supplier<Connection> provider, long domainId) throws SQLException {
        String selectStr = "SELECT " + FIELD_NAME + " FROM " + getStatusTableName(domainId);

        try (Connection con = provider.get();
             Statement stmt = con.createStatement();
             ResultSet rs = stmt.executeQuery(selectStr)) {
            rs.next();
            return rs.getInt(1);
        }
    }

    /**
     * The UPDATE has no WHERE clause, so it sets the status on every row of the domain's table.
     */
    public static void writeDbStatus(Supplier<Connection> provider, long domainId, int status) throws SQLException {
        String update = "UPDATE " + getStatusTableName(domainId)
                + " SET " + FIELD_NAME + "=" + status;

        try (Connection con = provider.get();
             Statement stmt = con.createStatement()) {
            stmt.executeUpdate(update);
        }
    }
}
