/*
 * Declares one request run against a JDBC connection, allowed to throw SQLException.
 */
package com.syratec.filerepl;

import java.sql.Connection;
import java.sql.SQLException;

public interface FileReplicationQueueRequest {
	public void request(Connection conn) throws SQLException;
}
