package com.syratec.rr.database;

/**
 * Representa la metadata de una columna
 */
public interface MetaColumn {

    String getColumnName();

    int getSqlDataType();

    int getSqlIdx();

    boolean isPrimary();

    boolean isNullable();

    Object getDefaultValue();

}
