/*
 * Runs a fixed list of SQL statements for each local domain on the main or customer statement
 * selected by kind, expanding the domain placeholders first; the first failure is logged with its
 * expanded text and rethrown, so the rest are skipped.
 */
package com.syratec.inf.ejb.updates;

import java.sql.SQLException;
import java.sql.Statement;

public class LocalDomainQueryUpdater extends LocalDomainUpdater {

    private String[] queryList;
    private DBKind kind;

    public LocalDomainQueryUpdater(DBKind kind, String... query) {
        // MAIN needs only the main connection, and CUSTOMER only the customer one.
        super(kind == DBKind.MAIN, kind == DBKind.CUSTOMER);
        this.kind = kind;
        queryList = query;
    }

    @Override
    public void run() throws SQLException {
        String lastQuery = "";
        try {
            Statement stmt = kind == DBKind.MAIN ? mainStmt : customerStmt;
            for (String query : queryList) {
                lastQuery = replaceLocalObjectPattern(query);
                if (log.isDebugEnabled()) {
                    log.debug("LocalDomainQueryUpdater(kind=" + kind + "): running query " + lastQuery);
                }
                stmt.executeUpdate(lastQuery);
            }
        }catch (SQLException e) {
            log.error("Exception "+e.getMessage()+" while running query " + lastQuery);
            throw e;
        }

    }

}
