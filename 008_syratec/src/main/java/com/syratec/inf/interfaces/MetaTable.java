/*
 * Describes a named table whose fields can be counted, listed, added and removed by name.
 */
package com.syratec.inf.interfaces;

public interface MetaTable {

    String getTableName();

    int getFieldCount() throws Exception;

    void addField(String name) throws Exception;

    void removeField(String name) throws Exception;

    String[] getFieldNames();
}
