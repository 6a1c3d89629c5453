/*
 * Adds a type code and backing table and column names to CRMFieldInfoBase.
 */
package com.syratec.inf.interfaces;

public interface CRMFieldInfo extends CRMFieldInfoBase 
{
    public abstract int getType();
    public abstract String getTableName();
    public abstract String getTableFieldName();
}
