/*
 * Deletes all localization data of one domain over a JDBC connection supplied by the caller.
 * Translation rows linked to the domain's text keys go first, then the text keys. Only the
 * Statement is closed here; the connection, and committing the work, stay with the caller.
 */
package com.syratec.i18n;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

import org.jboss.logging.Logger;

public class LocalizationDbCleaner {

    private static final String sqlDeleteTranslations =
        "delete from translation " +
        "where text_key_fk in (select id from text_key where domain_settings_fk = %d)";
    
    private static final String sqlDeleteTextKeyTempl =
        "delete from text_key where domain_settings_fk = %d";

    private long domain_id = 0;

    private Connection conn = null;

    private Logger log;

    private LocalizationDbCleaner(long domainId, Connection conn) {
        domain_id = domainId;
        this.conn = conn;
        log = Logger.getLogger(LocalizationDbUpdater.class);
    }

    /**
     * Builds a single-use cleaner for the domain and runs both deletes at once.
     */
    public static void clear(long domain_id, Connection conn) throws Throwable, SQLException {
        LocalizationDbCleaner ldbCleaner = new LocalizationDbCleaner(domain_id, conn);
        ldbCleaner.run();
    }

    public void run() throws SQLException {
        // Try-with-resources closes the Statement even when a delete fails.
        try (Statement stmt = conn.createStatement()) {
            try {
                // Translations point at text_key rows through text_key_fk and are found by a
                // subquery on text_key, so they must go before the keys do.
                stmt.executeUpdate(String.format(sqlDeleteTranslations, domain_id));
            } catch (SQLException ex) {
                log.error(String.format("Could not delete translation for domain %d", domain_id), ex);
                // The error is rethrown, so a failed first delete skips the text_key delete.
                throw ex;
            }

            try {
                // The domain id fills %d as a number; with no matching rows the delete just
                // affects none.
                stmt.executeUpdate(String.format(sqlDeleteTextKeyTempl, domain_id));
            } catch (SQLException ex) {
                log.error(String.format("Could not delete text_key for domain %d", domain_id), ex);
                throw ex;
            }
        } catch (SQLException ex) {
            log.error(String.format("Could not create Statement for Connection: %s", conn.toString()), ex);
            throw ex;
        }
    }
}
