/*
 * Local EJB view of a backup group: its key, name, HA configuration (overall or per domain),
 * primary and backup data center names, and the domains, NAS units and primary database server
 * linked to it.
 */
package com.syratec.inf.interfaces;

import com.syratec.ha.HaConfig;

public interface BackupGroupLocal extends javax.ejb.EJBLocalObject
{
  public com.syratec.inf.interfaces.BackupGroupBeanPK getPrimaryKey();
    public String getName();
    public HaConfig getConfig();
    public HaConfig getConfigForDomain(DomainLocal domain);
    public java.util.Collection getDomains();
    public java.util.Collection getBdcEnabledDomains();
    public java.util.Collection getBdcEnabledDomainsKeyValues();
    public java.util.Collection getNASs();
    public PrimaryDBServerLocal getPrimaryDBServer();
    public Boolean getHaEnabled ( ); 
    public java.lang.String getPrimaryDataCenterName ( ) ;
    public java.lang.String getBackupDataCenterName ( ) ;
   public BackupGroupKeyValue getBackupGroupKeyValue();
}
