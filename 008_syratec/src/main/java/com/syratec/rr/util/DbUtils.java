/*
 * Exposes the static DBCon.getCustomerConnection for a DBInfo as an instance method; SQL and
 * naming exceptions propagate unchanged.
 */
package com.syratec.rr.util;

import com.syratec.inf.DBInfo;
import com.syratec.inf.interfaces.DBCon;

import java.sql.Connection;
import java.sql.SQLException;

import javax.naming.NamingException;

public class DbUtils {

    public Connection getCustomerConnection(DBInfo dbInfo) throws SQLException, NamingException {
        return DBCon.getCustomerConnection(dbInfo);
    }
}
