/*
 * Seeds the main database's host_roles table with one row per listed HostRole, using the enum's
 * getDbPK as id and a fixed name string. INSERT IGNORE leaves a row untouched when its key already
 * exists, so repeated runs add only missing roles. The statements run one after another inside a
 * single try. A SQLException stops the remaining inserts and is only logged, so run still returns
 * normally.
 */
package com.syratec.inf.ejb.updates;

import com.syratec.inf.HostRole;

import java.sql.SQLException;

public class HostRolesUpdater extends MainDBUpdater {
    @Override
    public void run() throws Exception {
        try {
            // Each name literal is written here separately from the enum constant. Adding a
            // HostRole means adding a line that pairs its getDbPK with its name.
            mainStmt.executeUpdate(String.format("INSERT IGNORE INTO host_roles(id, name) VALUES(%1$d, 'billing')",
				HostRole.BILLING.getDbPK()));
            mainStmt.executeUpdate(String.format("INSERT IGNORE INTO host_roles(id, name) VALUE(%1$d, 'provider')",
				HostRole.PROVIDER.getDbPK()));
            mainStmt.executeUpdate(String.format("INSERT IGNORE INTO host_roles(id, name) VALUES(%1$d, 'reporting')",
				HostRole.REPORTING.getDbPK()));
            mainStmt.executeUpdate(String.format("INSERT IGNORE INTO host_roles(id, name) VALUES(%1$d, 'ftp')",
				HostRole.FTP.getDbPK()));
            mainStmt.executeUpdate(String.format("INSERT IGNORE INTO host_roles(id, name) VALUES(%1$d, 'web')",
				HostRole.WEB.getDbPK()));
            mainStmt.executeUpdate(String.format("INSERT IGNORE INTO host_roles(id, name) VALUES(%1$d, 'tts')",
				HostRole.TTS.getDbPK()));
            // %1$d requires getDbPK to return an integral value; any other type makes
            // String.format throw IllegalFormatConversionException, which this catch does not
            // handle.
            mainStmt.executeUpdate(String.format("INSERT IGNORE INTO host_roles(id, name) VALUES(%1$d, 'telephony-asterisk')",
					HostRole.TELEPHONY_ASTERISK.getDbPK()));
            mainStmt.executeUpdate(String.format("INSERT IGNORE INTO host_roles(id, name) VALUES(%1$d, 'testing')",
				HostRole.TESTING.getDbPK()));
            mainStmt.executeUpdate(String.format("INSERT IGNORE INTO host_roles(id, name) VALUES(%1$d, 'replicator')",
				HostRole.REPLICATOR.getDbPK()));
            mainStmt.executeUpdate(String.format("INSERT IGNORE INTO host_roles(id, name) VALUES(%1$d, 'report-scheduler')",
				HostRole.REPORT_SCHEDULER.getDbPK()));
            mainStmt.executeUpdate(String.format("INSERT IGNORE INTO host_roles(id, name) VALUES(%1$d, 'tzcorrector')",
					HostRole.TZ_CORRECTOR.getDbPK()));
			mainStmt.executeUpdate(String.format("INSERT IGNORE INTO host_roles(id, name) VALUES(%1$d, 'web-service')",
				HostRole.WEB_SERVICE.getDbPK()));
			mainStmt.executeUpdate(String.format("INSERT IGNORE INTO host_roles(id, name) VALUES(%1$d, 'web-sat')",
				HostRole.WEB_SAT.getDbPK()));
            mainStmt.executeUpdate(String.format("INSERT IGNORE INTO host_roles(id, name) VALUES(%1$d, 'dashboard')",
                HostRole.DASHBOARD.getDbPK()));
            mainStmt.executeUpdate(String.format("INSERT IGNORE INTO host_roles(id, name) VALUES(%1$d, 'freedom-dashboard')",
                HostRole.FREEDOM_DASHBOARD.getDbPK()));
            mainStmt.executeUpdate(String.format("INSERT IGNORE INTO host_roles(id, name) VALUES(%1$d, 'geo-importer')",
			HostRole.GEO_IMPORTER.getDbPK()));
    	} catch (SQLException e) {
            // Because the exception is swallowed here, a caller cannot tell a partial population
            // from a full one except through the log.
            log.error("Unable to populate host_roles table", e);
        }
    }
}
