/*
 * Local home for data source entities. Besides create, it offers lookups by name, by primary DB
 * server id and by id, and it also extends QLExecutor.
 */
package com.syratec.inf.interfaces;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;
import javax.naming.NamingException;

/**
 * DataSource EJB home (local for Entity EJBs).
 */
public interface DataSourceLocalHome extends EJBLocalHome, QLExecutor {
    String COMP_NAME = "java:comp/env/ejb/DataSourceLocal";
    String JNDI_NAME = "ejb/five9/DataSourceLocal";

    /**
     * Creation takes only the entity version and server. The name and database name have no create
     * parameters and are set through DataSourceLocal's setters.
     */
    DataSourceLocal create(String entityVersion, PrimaryDBServerLocal primaryDBServer) throws CreateException;

    DataSourceLocal findByName(String name) throws FinderException;

    Collection findByPrimaryDBServer(Long primaryDBServer) throws FinderException;

    DataSourceLocal findByIdOptimized(Long id) throws FinderException;

    DataSourceLocal findByPrimaryKey(Long primaryKey) throws FinderException;

    /**
     * @param primaryDBServerId primary DB server id
     * @return datasource by server id
     */
    DataSourceLocal getByDbServer(long primaryDBServerId) throws FinderException, NamingException;

}
