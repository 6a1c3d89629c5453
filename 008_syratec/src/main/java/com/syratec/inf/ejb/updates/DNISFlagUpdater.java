/*
 * Sets or clears one bit of the flags column on all dnis rows, with flag as the bit position and
 * value choosing set or clear. A LIMIT 1 query first checks whether any row needs the change, and
 * the UPDATE runs only then.
 */
package com.syratec.inf.ejb.updates;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class DNISFlagUpdater extends MainDBUpdater {

    private final int flag;
    private final boolean value;

    public DNISFlagUpdater(int flag, boolean value) {
        this.flag = flag;
        this.value = value;
    }

    @Override
    public void run() throws Exception {

        boolean found = false;
        String sql1, sql2;
        if (value) {
            sql1 = "SELECT id FROM dnis WHERE flags & ( 1 << ? ) = 0 LIMIT 1";
            sql2 = "UPDATE dnis SET flags = flags | (1<<?) WHERE flags & (1<<?) = 0";
        } else {
            sql1 = "SELECT id FROM dnis WHERE flags & ( 1 << ? ) > 0 LIMIT 1";
            // Subtraction clears the bit only because the WHERE keeps rows with that bit set; for
            // flag 2 and flags 6, 6 - 4 gives 2.
            sql2 = "UPDATE dnis SET flags = flags - (1<<?) WHERE flags & (1<<?) > 0";

        }
        try (PreparedStatement ps = mainConn.prepareStatement(sql1)) {
            ps.setInt(1, flag);
            try (ResultSet rs = ps.executeQuery()) {
                found = rs.next();
            }
        }

        if (found) {
        	try (PreparedStatement ps = mainConn.prepareStatement(sql2)) {
        		ps.setInt(1, flag);
        		ps.setInt(2, flag);
        		ps.executeUpdate();
        	}
        }
    }
}
