/*
 * Abstracts opening a JDBC Connection for a DBInfo; failures surface as SQLException.
 */
package com.syratec.inf.interfaces;

import com.syratec.inf.DBInfo;

import java.sql.Connection;
import java.sql.SQLException;

public interface DBInfoConnectionFactory {

    Connection getConnection(DBInfo dbInfo) throws SQLException;
}
