/*
 * Renames metadata fields: run sets name to the given field name on each metafield row whose
 * metaname matches, on the main DB, since the implicit super constructor keeps the main-DB scope
 * and runInternal opens mainConn first.
 */
package com.syratec.inf.ejb.updates;

import java.sql.PreparedStatement;

public class MetafieldUpdater extends MainDBUpdater {

    private final String fieldName;
    private final String metaName;

    public MetafieldUpdater(String fieldName, String metaName) {
        this.fieldName = fieldName;
        this.metaName = metaName;
    }

    @Override
    public void run() throws Exception {
        try (
                PreparedStatement st = mainConn.prepareStatement("UPDATE metafield SET name=? where metaname=?");
                ) {
            st.setString(1, fieldName);
            st.setString(2, metaName);
            st.executeUpdate();
        }
    }
}
