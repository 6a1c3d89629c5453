/*
 * Local EJB home for backup groups. It looks them up by key, primary database server, domain, data
 * center, host, host role or NAS, or returns all of them. Each finder throws FinderException when
 * the lookup fails.
 */
package com.syratec.inf.interfaces;

import com.syratec.inf.HostRole;

public interface BackupGroupLocalHome extends javax.ejb.EJBLocalHome
{
  /**
   * Lookup name in the component's environment context, while JNDI_NAME is the global binding.
   */
  public static final String COMP_NAME="java:comp/env/ejb/BackupGroupLocal";
  public static final String JNDI_NAME="ejb/five9/BackupGroupLocal";
  public BackupGroupLocal findByPrimaryKey(Object primaryKey) throws javax.ejb.FinderException;
  public BackupGroupLocal findByPrimaryDBServer(PrimaryDBServerLocal dbServer) throws javax.ejb.FinderException;
  public java.util.Collection findByDataCenterWithDomains(DataCenterLocal dataCenter) throws javax.ejb.FinderException;
  public BackupGroupLocal findByDomain(DomainLocal domain) throws javax.ejb.FinderException;
  public java.util.Collection findByHost(HostLocal host) throws javax.ejb.FinderException;
  public java.util.Collection findByHostRole(HostLocal host, HostRole hr) throws javax.ejb.FinderException;
  public java.util.Collection findByNAS(NASLocal nas) throws javax.ejb.FinderException;
  public java.util.Collection findAll() throws javax.ejb.FinderException;
}
