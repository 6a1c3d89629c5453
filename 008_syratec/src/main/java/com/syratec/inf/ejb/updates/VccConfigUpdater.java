/*
 * Upserts a single vcc_config property by name. It looks up the id of a row with that
 * property_name, then either inserts a new row with a fresh id or rewrites the found row's name
 * and value. Only the first matching row is touched.
 */
package com.syratec.inf.ejb.updates;

import com.syratec.inf.interfaces.IdFactory;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class VccConfigUpdater extends MainDBUpdater {

    private final String propertyName;
    private final String properyValue;

    public VccConfigUpdater(String propertyName, String properyValue) {
        this.propertyName = propertyName;
        this.properyValue = properyValue;
    }

    @Override
    public void run() throws Exception {
        // A null id after the lookup means no row matched. getLong on a found row always gives a
        // non-null value, even 0 for SQL NULL.
        Long id = null;

        // first, try to find if property exists
        try (PreparedStatement sqlFind = mainConn.prepareStatement("SELECT id FROM vcc_config WHERE property_name = ?")) {
            sqlFind.setString(1, propertyName);

            try (ResultSet rs = sqlFind.executeQuery()) {
                if (rs.next()) {
                    id = rs.getLong(1);
                }
            }
        }

        if (id == null) {
            // in case property was not found - create it
            try (PreparedStatement sqlInsert = mainConn.prepareStatement("INSERT INTO vcc_config (id, property_name, property_value) VALUES (?, ?, ?)")) {
                sqlInsert.setLong(1, IdFactory.getIdFor("VccConfig", 100L));
                sqlInsert.setString(2, propertyName);
                sqlInsert.setString(3, properyValue);
                sqlInsert.executeUpdate();
            }
        }
        else {
            // otherwise - update first occurrence of the property
            try (PreparedStatement sqlUpdate = mainConn.prepareStatement("UPDATE vcc_config SET property_name=?, property_value=? WHERE id = ?")) {
                sqlUpdate.setString(1, propertyName);
                sqlUpdate.setString(2, properyValue);
                sqlUpdate.setLong(3, id);
                sqlUpdate.executeUpdate();
            }
        }
    }
}
