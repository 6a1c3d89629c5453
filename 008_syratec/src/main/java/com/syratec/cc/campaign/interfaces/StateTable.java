/*
 * Table schema: its fields are looked up by field id, and each field gives its id, name, data type
 * (text, integer or epoch seconds) and owning table.
 */
package com.syratec.cc.campaign.interfaces;

public interface StateTable {

    public static enum Type {
        VARCHAR, INT, EPOCHSECONDS
    }
    public String getName(long fieldId);
    public Field getField(long fieldId);
    public Field[] getFields();

    public static interface Field {
        public Type getDataType();
        public long getId();
        public String getName();
        public StateTable getTable();
    }
}
