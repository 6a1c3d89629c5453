/*
 * Reads the long in column 1 of the first row and asserts that the row exists.
 */
package com.syratec.cc.campaign.nlm.db.executors;

import com.syratec.cc.campaign.nlm.Assert;

import java.sql.ResultSet;
import java.sql.SQLException;

public class GeoDatasetVersionReader {
    public long parse(ResultSet rs) throws SQLException {
        Assert.assertTrue(rs.next(), "Geo dataset version should exist");
        long result = rs.getLong(1);
        // getLong gives 0 for SQL NULL, so wasNull is what catches a null version.
        Assert.assertTrue(!rs.wasNull(), "Geo dataset version should exist");
        return result;
    }
}
