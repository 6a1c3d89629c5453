/*
 * Opens a JDBC connection described by a DBInfo, failing with NamingException or SQLException.
 */
package com.syratec.cc.campaign.interfaces;

import com.syratec.inf.DBInfo;

import java.sql.Connection;
import java.sql.SQLException;

import javax.naming.NamingException;

public interface DataSource {

   Connection getConnection(DBInfo connectionInfo)
         throws NamingException, SQLException;
}
