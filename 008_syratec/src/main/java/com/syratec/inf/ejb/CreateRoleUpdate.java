/*
 * Applies one database update that adds a host_roles row built from a HostRole's primary key and
 * name. The constructor rejects a null role or an empty database name, so run always has both
 * values.
 */
package com.syratec.inf.ejb;

import com.syratec.inf.HostRole;
import com.syratec.inf.ejb.updates.MainDBUpdater;
import com.syratec.util.StrUtils;
import com.google.common.base.Preconditions;

import java.sql.SQLException;
import java.sql.Statement;

public class CreateRoleUpdate extends MainDBUpdater
{
    private HostRole role;

    public CreateRoleUpdate( HostRole role )
    {
	Preconditions.checkNotNull( role );
	Preconditions.checkArgument( !StrUtils.isEmpty( role.getDbName() ) );

	this.role = role;
    }

    protected void createRole( Statement stmt ) throws SQLException 
    {
        stmt.executeUpdate("INSERT IGNORE INTO host_roles(id, name) VALUES(" +
			   role.getDbPK() + ", '" + role.getDbName() + "')");
    }

    @Override
    public void run() throws SQLException
    {
	createRole( mainStmt );
    }
}
