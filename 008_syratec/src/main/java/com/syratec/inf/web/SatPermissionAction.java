/*
 * Permission actions, each with a database value equal to its constant name and a UI label, plus a
 * lookup from the database value back to the constant.
 */
package com.syratec.inf.web;

import java.util.HashMap;
import java.util.Map;

public enum SatPermissionAction {
    GRANT("Grant"),
    VIEW("View"),
    CREATE("Create"),
    DELETE("Delete"),
    UPDATE("Update"),
    MANAGE("Manage");

    private final String dbValue;
    private final String uiValue;

    private SatPermissionAction(String uiValue) {
        this.dbValue = this.name();
        this.uiValue = uiValue;
        // register under the DB value
        Mapper.DB_VALUE_TO_ACTION.put(this.dbValue, this);
    }

    public String getDbValue() {
        return dbValue;
    }

    public String getUiValue() {
        return uiValue;
    }

    /**
     * Returns null for an unknown value. Matching is case-sensitive, so "VIEW" matches and "View"
     * does not.
     */
    public static SatPermissionAction getByDbValue(String dbValue) {
        return Mapper.DB_VALUE_TO_ACTION.get(dbValue);
    }

    /**
     * Holder class for the map, because an enum constructor cannot use the enum's own static
     * fields; this map is initialised the first time a constructor touches it.
     */
    private static final class Mapper {
        private static final Map<String, SatPermissionAction> DB_VALUE_TO_ACTION = new HashMap<>();
    }
}
