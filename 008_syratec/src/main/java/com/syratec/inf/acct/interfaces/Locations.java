package com.syratec.inf.acct.interfaces;

import com.syratec.inf.SqlUtil;
import com.syratec.inf.interfaces.DBCon;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;

import org.jboss.logging.Logger;

/**
 * Cache of location names keyed by id, loaded from the location table.
 */
public class Locations {

    private static final Logger	log	= Logger.getLogger(Locations.class);


    /**
     * These ids must match the rows written by fillTable.
     */
    public final static short UNKNOWN		= 0;
    public final static short TOLL_FREE		= 1;
    public final static short CANADA		= 2;
    public final static short INTERSTATE	= 3;
    public final static short INTRASTATE	= 4;
    public final static short HAWAII		= 5;
    public final static short ALASKA		= 6;
    public final static short NANPA 		= 7;
    public final static short INTL 			= 8;
    public final static short CUSTOM		= 10;

    // Static locations have ids up to this number; dynamic locations are > this number.
    public static final int	LAST_STATIC_ID = 100;

    private final HashMap<Short, String>	locationsMap = new HashMap<Short, String>();

    public Locations() {
        // Loads the cache at construction; on a read error the map stays empty or partly filled.
        sync();
    }

    public void sync() {
        Connection mainConn = null;
        // Clearing first means a failed read leaves nothing stale, but getName then returns null.
        locationsMap.clear();
        try {
            mainConn = DBCon.getAppConnection(false);
            Statement stmt = mainConn.createStatement();
            ResultSet rs = stmt.executeQuery("select id, name from location");

            while(rs.next()) {
                // Duplicate ids keep the last row read.
                locationsMap.put(rs.getShort("id"), rs.getString("name"));
            }
        } catch(Exception e) {
            log.error("Can't read locations!", e);
        } finally {
            SqlUtil.close(mainConn);
        }
    }

    public String getName(int id) {
        // The map is keyed by Short, so the lookup key must be boxed as a Short.
        short key = (short) id;
        // Unknown ids fall back to the UNKNOWN name, or null if id 0 is absent.
        if(locationsMap.containsKey(key)) {
            return locationsMap.get(key);
        } else {
            return locationsMap.get(UNKNOWN);
        }
    }

    /**
     * Fills your 'location' table with reserved entries with reserved identifiers and
     * known names.
     * Danger: this function doesn't delete any existing records.
     */
    public static void fillTable(Connection conn) throws SQLException {
        int locationIDs[] = {
            UNKNOWN, TOLL_FREE, CANADA, INTERSTATE, INTRASTATE, HAWAII, ALASKA, NANPA, INTL, CUSTOM
        };
        String[] locationNames = {
            "Unknown", "Toll Free", "Canada", "Interstate", "Intrastate", "Hawaii", "Alaska", "NANPA", "International", "Custom"
        };
        // The upsert keeps this safe to rerun; existing names for these ids are replaced.
        PreparedStatement stmt = conn.prepareStatement("insert into location (id, name) values (?, ?) " +
                "on duplicate key update name=values(name)");

        // locationIDs and locationNames are paired by index and must stay the same length and
        // order.
        for(int i=0; i<locationIDs.length; i++) {
            stmt.setInt(1, locationIDs[i]);
            stmt.setString(2, locationNames[i]);
            stmt.executeUpdate();
        }
    }

    /**
     * Indicates whether the given id belongs to a reserved (static) location.
     */
    public static boolean isReservedLocation(Long id) {
        // Uses shortValue, so ids above the short range wrap; for example 65536 becomes 0 and
        // counts as reserved.
        return id != null && id.shortValue() <= Locations.LAST_STATIC_ID;
    }

}
