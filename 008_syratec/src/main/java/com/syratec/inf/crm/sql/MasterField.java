/*
 * Holds the SQL text for one master-table column, computed once in the constructor. The field
 * alias is the column qualified by the table alias, and the select fragment names it with the
 * select alias: table alias m, field name phone and select alias c1 give m.phone and m.phone AS
 * c1.
 */
package com.syratec.inf.crm.sql;

import com.syratec.cc.interfaces.QueryMasterFieldAlias;

public abstract class MasterField implements SqlQueryParameter {
    private QueryMasterFieldAlias alias;
    private String fieldAlias;
    private String selectFragment;
    private String selectAlias;
    private String tableAlias;
    private String tableName;


    public MasterField(QueryMasterFieldAlias alias, String tableAlias, String tableName, String fieldName,
                       String selectAlias) {
        this.alias = alias; //todo maybe we don't need alias here. but for now lets keep it here
        fieldAlias = tableAlias + "." + fieldName;
        selectFragment = fieldAlias + " AS " + selectAlias;
        this.selectAlias = selectAlias;
        this.tableName = tableName;
        this.tableAlias = tableAlias;
    }

    public String getTableAlias() {
        return tableAlias;
    }

    public String getTableName() {
        return tableName;
    }

    @Override
    public String getFieldAlias() {
        return fieldAlias;
    }

    @Override
    public String getSelectAlias() {
        return selectAlias;
    }

    @Override
    public String getSelectFragment() {
        return selectFragment;
    }
}
