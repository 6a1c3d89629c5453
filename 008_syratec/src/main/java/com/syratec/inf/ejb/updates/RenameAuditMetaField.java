/*
 * On construction, finds the flag meta field whose flag id equals the given bit and keeps its meta
 * name and name. On run, it sets metafield.name to that name in rows whose metaname matches.
 */
package com.syratec.inf.ejb.updates;

import com.syratec.logging.FlagMetaField;
import com.syratec.util.Logger;

import java.sql.PreparedStatement;
import java.util.List;

import org.apache.log4j.Level;

public final class RenameAuditMetaField extends MainDBUpdater {

    private static final Logger LOG = new Logger(RenameAuditMetaField.class);

    private String metaName;

    private String newName;

    public <T> RenameAuditMetaField(List<FlagMetaField<T, Long>> flagMetaFields, int bit) {
        super();
        LOG.entering(Level.INFO, "<init>", new Object[]{flagMetaFields, bit});
        for (FlagMetaField<?, Long> flagMetaField : flagMetaFields) {
            // The bit is cast to long, so equals compares a Long with a Long; a boxed Integer
            // would never equal a Long flag id.
            if (flagMetaField.getFlagId().equals((long) bit)) {
                this.metaName = flagMetaField.getMetaName();
                this.newName = flagMetaField.getName();
                // The first match wins; any later entry with the same flag id is ignored.
                return;
            }
        }

        // Reached when the list is empty or no entry has this bit, so an instance never exists
        // without both names.
        throw new RuntimeException("There is no metafield with bit " + bit);
    }

    @Override
    public void run() throws Exception {
        PreparedStatement stmt = mainConn.prepareStatement("UPDATE metafield SET name=? WHERE metaname=?");

        stmt.setString(1, newName);
        stmt.setString(2, metaName);

        stmt.executeUpdate();
    }

}
