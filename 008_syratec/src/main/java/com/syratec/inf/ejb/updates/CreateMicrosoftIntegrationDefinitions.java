/*
 * Rebuilds one unified communication integration entry in the main database. It deletes the old
 * entry and its fields, inserts a new entry, and adds two field rows only if that insert added a
 * row.
 */
package com.syratec.inf.ejb.updates;

import com.syratec.inf.interfaces.IdFactory;

public class CreateMicrosoftIntegrationDefinitions extends MainDBUpdater {

    /**
     * The field rows are deleted before their parent rows, because they are found by joining on
     * unified_communication_fk.
     */
    @Override
    public void run() throws Exception {
        // Clean up DB
        mainStmt.executeUpdate("DELETE ucf FROM unified_communication_field AS ucf "
                + "JOIN unified_communication AS uc ON ucf.unified_communication_fk=uc.id "
                + "WHERE uc.meta_name = 'microsoft'");
        
        mainStmt.executeUpdate("DELETE FROM unified_communication "
                + "WHERE meta_name = 'microsoft'");            
        
        // UnifiedCommunication
        final long unifiedCommunicationId = IdFactory.getIdFor("UnifiedCommunication");
        // INSERT IGNORE reports 0 rows when the row is rejected, for example on a duplicate key.
        final int rows = mainStmt.executeUpdate(String.format("INSERT IGNORE INTO unified_communication (id, meta_name, ui_name) VALUES (%d, '%s', 'Microsoft')", unifiedCommunicationId, "MICROSOFT"));
        // When the parent insert adds nothing, the field inserts are skipped.
        if (rows > 0) {
            // Each field row takes a fresh id from IdFactory and is linked to the new entry
            // through unifiedCommunicationId.
            mainStmt.executeUpdate(String.format("INSERT INTO unified_communication_field (id, unified_communication_fk, meta_name, ui_name) VALUES (%d,%d, '%s', 'UC Domain')", IdFactory.getIdFor("UnifiedCommunicationField"), unifiedCommunicationId, "ucDomain"));
            mainStmt.executeUpdate(String.format("INSERT INTO unified_communication_field (id, unified_communication_fk, meta_name, ui_name) VALUES (%d,%d, '%s', 'UI value is hardcoded')", IdFactory.getIdFor("UnifiedCommunicationField"), unifiedCommunicationId, "usedForInternalMessaging"));
        }
        
    }
}
