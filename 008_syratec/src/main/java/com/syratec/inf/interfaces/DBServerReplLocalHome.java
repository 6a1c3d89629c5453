/*
 * Local home for replication links: it creates empty links, which are then filled in through the
 * setters, and finds links by key, by slave and master ids, by slave id alone, or by slave id
 * together with the master's data center id.
 */
package com.syratec.inf.interfaces;

import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

public interface DBServerReplLocalHome extends EJBLocalHome, QLExecutor {

    public static final String COMP_NAME = "java:comp/env/ejb/DBServerReplLocal";
    public static final String JNDI_NAME = "ejb/five9/DBServerRepl";

    public DBServerReplLocal create() throws javax.ejb.CreateException;

    public DBServerReplLocal findByIdOptimized(Long id) throws javax.ejb.FinderException;

    public DBServerReplLocal findByServerIds(Long slaveId, Long masterId) throws javax.ejb.FinderException;

    public java.util.Collection findBySlaveServerId(Long slaveServerId) throws javax.ejb.FinderException;

    public java.util.Collection findBySlaveServerAndMasterDc(Long slaveServerId, Long masterDcId) throws javax.ejb.FinderException;

    public DBServerReplLocal findByPrimaryKey(Long id) throws FinderException;
}
