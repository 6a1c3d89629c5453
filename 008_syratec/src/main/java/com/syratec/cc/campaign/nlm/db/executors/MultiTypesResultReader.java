/*
 * Reads one column by label with the getter that matches the requested type, and returns null for
 * SQL NULL in every type.
 */
package com.syratec.cc.campaign.nlm.db.executors;

import java.sql.ResultSet;
import java.sql.SQLException;

class MultiTypesResultReader {

    private MultiTypesResultReader() {
    }

    static Object read(ResultSet rs, MultiTypesResultReceiver.Type type, String columnLabel) throws SQLException {

        switch (type) {
            case STR:
                return rs.getString(columnLabel);
            case INT: {
                int intResult = rs.getInt(columnLabel);
                // getInt returns 0 for SQL NULL, so wasNull decides between null and the boxed
                // value; the LONG case works the same way.
                return rs.wasNull() ? null : intResult;
            }
            case LONG: {
                long longResult = rs.getLong(columnLabel);
                return rs.wasNull() ? null : longResult;
            }
            default:
                throw new IllegalStateException("Unknown type " + type);
        }
    }
}
