/*
 * Pairs a table name with the DBInfo it belongs to.
 */
package com.syratec.datamodel;

import com.syratec.inf.DBInfo;

public interface CustomerTable {
    public String getTableName();
    public DBInfo getDBInfo();
}
