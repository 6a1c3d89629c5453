/*
 * Keeps a table's field descriptors keyed by numeric id, so a subclass declares its columns once
 * in its constructor and callers can fetch one field by id or list them all. Each FieldImpl is an
 * inner instance, so getTable returns the table that created it.
 */
package com.syratec.cc.campaign.tables;

import com.syratec.cc.campaign.interfaces.StateTable;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseStateTable implements StateTable {

    protected class FieldImpl implements StateTable.Field {
        private StateTable.Type dataType;
        private String name;
        private long id;

        public FieldImpl(long id, String name, StateTable.Type dataType) {
            this.dataType = dataType;
            this.name = name;
            this.id = id;
        }

        @Override
        public StateTable.Type getDataType() {
            return dataType;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public long getId() {
            return id;
        }

        @Override
        public StateTable getTable() {
            return BaseStateTable.this;
        }
    }

    private Map<Long, FieldImpl> fields = new HashMap<>();

    /**
     * The map holds one entry per id, so a later field with an id already present replaces the
     * earlier one.
     */
    protected void setFields(FieldImpl... fields) {
        for (FieldImpl field: fields)
            this.fields.put(field.getId(), field);
    }

    @Override
    public StateTable.Field getField(long id) {
        // Returns null for an unknown id; CampaignTables.getField relies on this to move on to the
        // next table.
        return (StateTable.Field) fields.get(id);
    }

    @Override
    public StateTable.Field[] getFields() {
        // The order follows HashMap iteration, not the order given to setFields.
        return fields.values().toArray(new StateTable.Field[fields.values().size()]);
    }


}
