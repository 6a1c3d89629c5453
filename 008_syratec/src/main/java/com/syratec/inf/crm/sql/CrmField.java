/*
 * Describes a CRM table column used in a generated query. It keeps the column metadata and table
 * alias, and derives the qualified column reference and both select fragments once in the
 * constructor. It also holds flags for whether the column's table is joined and whether the column
 * appears in the select list. Table name, column name and type come straight from the field
 * metadata.
 */
package com.syratec.inf.crm.sql;

import com.syratec.cc.interfaces.QueryCrmFieldAlias;
import com.syratec.inf.interfaces.CRMFieldInfo;

public class CrmField extends SqlQueryDbParameter {
    protected final CRMFieldInfo fieldInfo;
    protected final String tableAlias;

    private final boolean includeToJoin;

    private final String selectFragment;
    private final String selectFragmentWithNullValue;
    private final String fieldAlias;
    private final String selectAlias;

    private final QueryCrmFieldAlias alias;

    public boolean includeToJoin() {
        return this.includeToJoin;
    }

    public boolean includeToSelect() {
        // This is true only when a non-empty select alias was given, because otherwise the
        // constructor leaves the fragment null.
        return this.selectFragment != null && this.selectFragment.length() > 0;
    }

    @Override
    public String getFieldAlias() {
        return this.fieldAlias;
    }

    public String getTableAlias() {
        return this.tableAlias;
    }

    public String getTableName() {
        return this.fieldInfo.getTableName();
    }

    @Override
    public String getSelectAlias() {
        return this.selectAlias;
    }

    public int getFieldType() {
        return this.fieldInfo.getType();
    }

    public String getTableFieldName() {
        return this.fieldInfo.getTableFieldName();
    }

    public CrmField(QueryCrmFieldAlias alias, CRMFieldInfo fieldInfo, String tableAlias, String selectAlias,
            boolean includeToJoin) {
        this.alias = alias;
        this.fieldInfo = fieldInfo;
        this.tableAlias = tableAlias;

        // With tableAlias "c" and table field "EMAIL", the reference is "c.EMAIL". A selectAlias
        // of "e" then gives "c.EMAIL AS e" and "NULL AS e". A null or empty selectAlias leaves
        // both fragments null.
        this.fieldAlias = tableAlias + "." + fieldInfo.getTableFieldName();

        this.selectFragment = selectAlias != null && selectAlias.length() > 0 ? this.fieldAlias + " AS " + selectAlias : null;
        this.selectFragmentWithNullValue = selectAlias != null && selectAlias.length() > 0 ? "NULL AS " + selectAlias : null;
        this.selectAlias = selectAlias;
        this.includeToJoin = includeToJoin;
    }

    @Override
    public String getSelectFragment() {
        return this.selectFragment;
    }

    /**
     * When withNullValue is true, this returns the variant that keeps the select alias but yields
     * NULL instead of the column. Both variants are null when no select alias was given.
     */
    public String getSelectFragment(final boolean withNullValue) {
        if (withNullValue) {
            return this.selectFragmentWithNullValue;
        }

        return this.selectFragment;
    }

}
