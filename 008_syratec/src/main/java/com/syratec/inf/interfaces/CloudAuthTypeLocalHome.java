/*
 * Local home that finds cloud auth types by primary key or returns them all; it also extends
 * QLExecutor.
 */
package com.syratec.inf.interfaces;

import java.util.Collection;

import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

public interface CloudAuthTypeLocalHome extends EJBLocalHome, QLExecutor {

    String COMP_NAME = "java:comp/env/ejb/CloudAuthTypeLocal";
    String JNDI_NAME = "ejb/five9/CloudAuthTypeLocal";

    Collection findAll() throws FinderException;

    CloudAuthTypeLocal findByPrimaryKey(Long id) throws FinderException;
}
