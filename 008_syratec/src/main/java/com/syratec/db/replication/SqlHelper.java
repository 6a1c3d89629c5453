/*
 * Package helpers that register JDBC connections, statements and result sets with a Closer so they
 * are closed when the closer is, and that read the master's current binary log position.
 */
package com.syratec.db.replication;

import com.syratec.inf.ReplicationPos;
import com.syratec.util.Closer;
import com.syratec.util.Closer1;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.jboss.logging.Logger;

public class SqlHelper {

    /**
     * Each helper wraps the object in an anonymous Closer resource whose close casts ref back to
     * its JDBC type and closes it. first() is called on every such resource.
     */
    static void addConToCloser(Closer1<Throwable> closer, Connection conn) {
        closer.new Resource(conn) {
            @Override
            protected void close() throws Throwable {
                ((Connection) ref).close();
            }
        }.first();
    }

    static void addStmtToCloser(Closer1<Throwable> closer, Statement stmt) {
        closer.new Resource(stmt) {
            @Override
            protected void close() throws Throwable {
                ((Statement) ref).close();
            }
        }.first();
    }

    protected static void addRsToCloser(Closer1<Throwable> closer, ResultSet rs) {
        closer.new Resource(rs) {
            @Override
            protected void close() throws Throwable {
                ((ResultSet) ref).close();
            }
        }.first();
    }

    /**
     * Runs SHOW MASTER STATUS on the caller's statement and returns the File and Position of the
     * first row. No row, or any SQLException, becomes a ReplicationStoppedException. The result
     * set is closed in finally, but the statement stays open for the caller to close.
     */
    static ReplicationPos getMasterPos(Statement stmt, Logger log) throws ReplicationStoppedException {
        final Closer1<Throwable> closer = Closer.create(Throwable.class);

        try {

            final ResultSet rs = stmt.executeQuery("SHOW MASTER STATUS");
            addRsToCloser(closer, rs);
            if (!rs.next()) {
                throw new ReplicationStoppedException();
            }
            return new ReplicationPos(rs.getString("File"), rs.getLong("Position"));

        } catch (SQLException e) {
            throw new ReplicationStoppedException(e);
        } finally {

            try {
                closer.close();
            } catch (Throwable e) {
                log.error("Unexpected exception in close.", e);
            }

        }
    }

}
