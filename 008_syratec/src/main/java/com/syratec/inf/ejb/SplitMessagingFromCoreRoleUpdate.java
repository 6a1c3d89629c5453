/*
 * Creates the messaging host role through the parent's createRole, then gives it to each host that
 * holds the core role: the insert copies every core row of host_host_roles using the messaging
 * key.
 */
package com.syratec.inf.ejb;

import com.syratec.inf.HostRole;

import java.sql.SQLException;
import java.sql.Statement;

public class SplitMessagingFromCoreRoleUpdate extends CreateRoleUpdate {
	public SplitMessagingFromCoreRoleUpdate() {
		super(HostRole.MESSAGING);
	}
	@Override
	public void run() throws SQLException {
		createRole(mainStmt);
		addMsgRoleToCoreHosts(mainStmt);
	}
	private void addMsgRoleToCoreHosts(Statement mainStmt) throws SQLException {
		mainStmt.executeUpdate(String.format("INSERT INTO host_host_roles(host_fk, host_role_fk) " +
				"(SELECT host_fk, %d from host_host_roles where host_role_fk = %d)"
				,HostRole.MESSAGING.getDbPK(),HostRole.CORE.getDbPK()));
	}

}
