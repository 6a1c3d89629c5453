/*
 * Local EJB view of a primary database server: its id, the server it stands for, a
 * high-availability flag, a role held both as a DBServerRole value and as a role bean, a backup
 * server with its id, and its data sources.
 */
package com.syratec.inf.interfaces;

import com.syratec.inf.ejb.DBServerRole;

import java.util.Collection;

import javax.ejb.EJBLocalObject;

public interface PrimaryDBServerLocal extends EJBLocalObject {
   public Long getId();
   public DBServerLocal getDBServer();
   public boolean getHighAvailability();
   public void setHighAvailability(boolean highAvailability);
   public DBServerRole getRole();
   public void setRole(DBServerRole role);
   public DBServerRoleLocal getDBServerRole();
   public void setDBServerRole(DBServerRoleLocal dbServerRole);
   public DBServerLocal getBackupDBServer();
   public void setBackupDBServer(DBServerLocal backupDBServer);
   /**
    * Gives the backup server's id without requiring a call through the backup bean.
    */
   public Long getBackupDBServerId();
   public Collection getDataSources();
}
