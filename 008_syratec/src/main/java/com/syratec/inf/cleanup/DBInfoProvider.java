/*
 * Resolves a domain id to its database info.
 */
package com.syratec.inf.cleanup;

import com.syratec.inf.DBInfo;

import java.sql.SQLException;

public interface DBInfoProvider {
    DBInfo getDBInfo(long domainId) throws SQLException;
}
