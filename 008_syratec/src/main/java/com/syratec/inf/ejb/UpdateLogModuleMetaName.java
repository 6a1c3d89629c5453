/*
 * Renames a logging module in the main database. It moves every log_module_action row from the
 * module row with the old metaname to the row with the module's current metaname, creating that
 * row if it is missing, and then deletes the old row. run does the work through getModuleId
 * lookups and literal SQL built with quote. If no row has the old metaname, it logs and stops
 * without changing anything.
 */
package com.syratec.inf.ejb;

import com.syratec.inf.ejb.updates.DBKind;
import com.syratec.inf.ejb.updates.MainDBUpdater;
import com.syratec.inf.interfaces.IdFactory;
import com.syratec.logging.Module;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Update LogModule metaname
 */
final class UpdateLogModuleMetaName extends MainDBUpdater {
    private final Module moduleToUpdate;
    private final String oldMetaName;

    public UpdateLogModuleMetaName(final Module moduleToUpdate, final String oldMetaName) {
        super(DBKind.MAIN);
        this.moduleToUpdate = moduleToUpdate;
        this.oldMetaName = oldMetaName;
    }

    @Override
    public void run() throws Exception {
        Long oldModuleId = getModuleId(oldMetaName);
        if (oldModuleId == null) {
            log.info("nothing to update: " + name);
            return;
        }
        Long newModuleId = getModuleId(moduleToUpdate.getMetaName());
        if (newModuleId == null) {
            newModuleId = IdFactory.getIdFor("Module");
            mainStmt.executeUpdate(String.format("INSERT INTO log_module (id, metaname, name) VALUES (%1$s, '%2$s', '%3$s')", newModuleId, quote(moduleToUpdate.getMetaName()), quote(moduleToUpdate.getName())));
        }
        // Repointing happens after the new row exists and before the delete, so no action row is
        // left referring to the removed id.
        mainStmt.executeUpdate(String.format("UPDATE log_module_action SET log_module_fk = %1$s WHERE log_module_fk = %2$s", newModuleId, oldModuleId));
        mainStmt.executeUpdate(String.format("DELETE FROM log_module WHERE id = %1$s", oldModuleId));
    }

    /**
     * Returns the id of the first row whose metaname matches, or null when none does; the result
     * set is closed in finally even if reading fails.
     */
    private Long getModuleId(final String metaname) throws SQLException {
        ResultSet rs = null;
        try {
            rs = mainStmt.executeQuery(String.format("SELECT id FROM log_module WHERE metaname = '%1$s'", quote(metaname)));
            return rs.next() ? rs.getLong(1) : null;
        } finally {
            if (rs != null) {
                rs.close();
            }
        }
    }

    // escapes single quotes for use inside an SQL string literal
    private static String quote(final String value) {
        // String.valueOf turns null into the text "null"; it's becomes it''s.
        return String.valueOf(value).replace("'", "''");
    }
}
