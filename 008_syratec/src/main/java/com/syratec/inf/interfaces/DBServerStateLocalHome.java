/*
 * Local home for database server states: it creates a state from a name and finds states by name,
 * by key, or all of them at once.
 */
package com.syratec.inf.interfaces;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

public interface DBServerStateLocalHome extends EJBLocalHome {

    public static final String COMP_NAME = "java:comp/env/ejb/DBServerStateLocal";
    public static final String JNDI_NAME = "ejb/five9/DBServerStateLocal";

    DBServerStateLocal create(String name) throws CreateException;

    java.util.Collection findAll() throws javax.ejb.FinderException;

    DBServerStateLocal findByName(String name) throws FinderException;

    DBServerStateLocal findByPrimaryKey(Long id) throws FinderException;
}
