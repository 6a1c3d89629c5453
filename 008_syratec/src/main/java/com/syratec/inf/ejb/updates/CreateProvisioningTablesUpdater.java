/*
 * Drops and recreates the main database's provisioning tables, in an order that follows their
 * foreign keys. run fills a map from table name to CREATE statement and a list that fixes the
 * order. It drops the tables from the end of the list to the start, then creates them from the
 * start to the end. All data in these tables is lost.
 */
package com.syratec.inf.ejb.updates;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class CreateProvisioningTablesUpdater extends MainDBUpdater {
    
    /**
     * The creation order; dropping walks this list in reverse.
     */
    private final LinkedList<String> orderedTables = new LinkedList<>();
    /**
     * Maps each table name to its CREATE statement; every name in orderedTables must be a key
     * here.
     */
    private final Map<String, String> createTablesMap = new HashMap<String, String>();

    private final static String DROP_TABLE = "DROP TABLE IF EXISTS `%1$s`";

    private static final String CREATE_PRVSN_ITEMS_TABLE = "CREATE TABLE IF NOT EXISTS `prvsn_items` ("
            + "`id` BIGINT(20) NOT NULL,"
            + "`sys_name` varchar(255) CHARACTER SET latin1 NOT NULL,"
            + "`entity_type` INT(11) NOT NULL,"
            + "`version` BIGINT(20) NOT NULL,"
            + "`filter_flags` BIGINT(20) NOT NULL DEFAULT '0',"
            + "`extents_flags` BIGINT(20) NOT NULL DEFAULT '0',"
            + "PRIMARY KEY  (`id`),"
            + "UNIQUE KEY `uk_sys_name` (`sys_name`)"
            + ") ENGINE=InnoDB DEFAULT CHARSET=latin1";

    private static final String CREATE_PRVSN_IVR_SCRIPT_TABLE = "CREATE TABLE IF NOT EXISTS `prvsn_ivr_script` ("
            + "`id` BIGINT(20) NOT NULL,"
            + "`name` varchar(255) CHARACTER SET latin1 DEFAULT NULL,"
            + "`data1` mediumtext CHARACTER SET latin1,"
            + "`description` mediumtext CHARACTER SET latin1,"
            + "PRIMARY KEY (`id`)"
            + ") ENGINE=InnoDB DEFAULT CHARSET=latin1";

    /**
     * The icon table's key is a foreign key to prvsn_ivr_script, so that table must exist before
     * this one is created.
     */
    private static final String CREATE_PRVSN_IVR_SCRIPT_ICON_TABLE = "CREATE TABLE IF NOT EXISTS `prvsn_ivr_script_icon` ("
            + "`ivr_script_id_fk` bigint(20) NOT NULL,"
            + "`large_icon` mediumblob,`medium_icon` mediumblob,`small_icon` mediumblob,"
            + "PRIMARY KEY (`ivr_script_id_fk`),"
            + "CONSTRAINT `fk_prvsn_ivr_script_icon_ivr_script_id_fk` FOREIGN KEY (`ivr_script_id_fk`) REFERENCES `prvsn_ivr_script` (`id`)"
            + ") ENGINE=InnoDB DEFAULT CHARSET=latin1";

    private static final String CREATE_PRVSN_OBJECT_OWNERSHIP_TABLE = "CREATE TABLE IF NOT EXISTS `prvsn_object_ownership` ("
            + "`object_id` bigint(20) NOT NULL,"
            + "`object_type` int(11) NOT NULL,"
            + "`permission` int(11) DEFAULT NULL,"
            + "`user_alias` varchar(255) DEFAULT NULL,"
            + "`user_fk` bigint(20) NOT NULL,"
            + "PRIMARY KEY (`object_id`,`object_type`),"
            + "UNIQUE KEY `uk_object_type_object_id` (`object_type`,`object_id`),"
            + "KEY `user_fk` (`user_fk`)"
            + ") ENGINE=InnoDB DEFAULT CHARSET=latin1";

    /**
     * This table references both prvsn_ivr_script and prvsn_object_ownership, so both must be
     * created before it and dropped after it.
     */
    private static final String CREATE_PRVSN_IVR_SCRIPT_OWNERSHIP_TABLE = "CREATE TABLE IF NOT EXISTS `prvsn_ivr_script_ownership` ("
            + "`object_id` bigint(20) NOT NULL,"
            + "`object_type` int(11) NOT NULL,"
            + "PRIMARY KEY (`object_id`,`object_type`),"
            + "UNIQUE KEY `uk_object_id` (`object_id`),"
            + "CONSTRAINT `fk_prvsn_ivr_script_ownership_object_id` FOREIGN KEY (`object_id`) REFERENCES `prvsn_ivr_script` (`id`),"
            + "CONSTRAINT `fk_prvsn_ivr_script_ownership_prvsn_object_ownership` FOREIGN KEY (`object_id`, `object_type`) REFERENCES `prvsn_object_ownership` (`object_id`, `object_type`)"
            + ") ENGINE=InnoDB DEFAULT CHARSET=latin1";

    @Override
    public void run() throws Exception {
        
        createTablesMap.put("prvsn_items", CREATE_PRVSN_ITEMS_TABLE);
        createTablesMap.put("prvsn_ivr_script", CREATE_PRVSN_IVR_SCRIPT_TABLE);
        createTablesMap.put("prvsn_object_ownership", CREATE_PRVSN_OBJECT_OWNERSHIP_TABLE);
        createTablesMap.put("prvsn_ivr_script_ownership", CREATE_PRVSN_IVR_SCRIPT_OWNERSHIP_TABLE);
        createTablesMap.put("prvsn_ivr_script_icon", CREATE_PRVSN_IVR_SCRIPT_ICON_TABLE);

        // tables must be added in appropriate order
        orderedTables.add("prvsn_items");
        // prvsn_ivr_script comes before its icon and ownership tables, which reference it.
        orderedTables.add("prvsn_ivr_script");
        // prvsn_object_ownership comes before prvsn_ivr_script_ownership, whose composite key
        // references it.
        orderedTables.add("prvsn_object_ownership");
        orderedTables.add("prvsn_ivr_script_ownership");
        orderedTables.add("prvsn_ivr_script_icon");

        // We drop tables in reverse order to the order in which they are created
        final Iterable<String> reversedIterable = () -> orderedTables.descendingIterator();
        // Drop order is icon, ivr_script_ownership, object_ownership, ivr_script, items, so no
        // table is dropped while another table's foreign key still points to it.
        for (String tableName : reversedIterable) {
            mainStmt.executeUpdate(String.format(DROP_TABLE, tableName));
        }

        for (String tableName : orderedTables) {
            // A name missing from the map would yield null here, so the list and the map must be
            // kept in step.
            String createStmnt = createTablesMap.get(tableName);
            mainStmt.executeUpdate(createStmnt);
        }

    }
}
