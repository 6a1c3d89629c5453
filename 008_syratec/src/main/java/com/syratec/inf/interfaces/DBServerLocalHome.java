/*
 * Local home for database server entities: it creates a server from a name and a data center, and
 * finds servers by key, by name, by name and port, or all at once.
 */
package com.syratec.inf.interfaces;

import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

@SuppressWarnings("all")
public interface DBServerLocalHome extends EJBLocalHome, QLExecutor {
    final String COMP_NAME = "java:comp/env/ejb/DBServerLocal";
    final String JNDI_NAME = "ejb/five9/DBServerLocal";

    DBServerLocal create(String xName, DataCenterLocal xDataCenter) throws javax.ejb.CreateException;

    java.util.Collection findAll() throws FinderException;

    DBServerLocal findByName(String xName) throws FinderException;

    /**
     * Under EJB rules, a single-object finder such as this one throws ObjectNotFoundException when
     * nothing matches, instead of returning null.
     */
    DBServerLocal findByNameAndPort(String xName, int xPort) throws FinderException;

    DBServerLocal findByPrimaryKey(Long id) throws FinderException;
}
