/*
 * Holds one shared instance of each campaign table and resolves a field id by searching the tables
 * in list order. Because the lookup returns the first match, the static block checks when the
 * class loads that no id appears twice across the tables.
 */
package com.syratec.cc.campaign.tables;

import com.syratec.cc.campaign.interfaces.StateTable;

import java.util.HashSet;
import java.util.LinkedList;

public class CampaignTables {
    private static LinkedList<StateTable> tables = null;

    static {
        tables = new LinkedList<StateTable>();
        tables.add(new CampaignStateTable());
        tables.add(new CampaignNumberStateTable());

        HashSet<Long> ids = new HashSet<Long>();

        for (StateTable table : tables)
            for (StateTable.Field field: table.getFields()) {
                boolean isNewItem = ids.add(field.getId());
                if (!isNewItem) {
                    // Thrown from a static initializer, this surfaces as
                    // ExceptionInInitializerError, and the class cannot be used afterwards.
                    throw new IllegalStateException("duplicate id found: " + field.getId());
                }
            }
    }

    public static StateTable.Field getField(Long fieldId) {
        StateTable.Field field = null;
        for (StateTable table : tables) {
            field = table.getField(fieldId);
            if (field != null) {
                return field;
            }
        }
        // An unknown id fails here instead of returning null. A null fieldId throws
        // NullPointerException when it is unboxed for table.getField.
        throw new IllegalArgumentException(" no field with id " +
                                            fieldId + " found ");
    }
}
