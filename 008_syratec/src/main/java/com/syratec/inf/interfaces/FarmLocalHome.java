/*
 * Local home for farm beans, with COMP_NAME for component-environment lookup and JNDI_NAME for
 * global lookup.
 */
package com.syratec.inf.interfaces;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

public interface FarmLocalHome extends EJBLocalHome, QLExecutor {
    final String COMP_NAME = "java:comp/env/ejb/FarmLocal";

    final String JNDI_NAME = "ejb/five9/FarmLocal";

    /**
     * The int type here is the same kind of value that FarmLocal.getType and setType use.
     */
    public com.syratec.inf.interfaces.FarmLocal create(java.lang.String name, java.lang.String version, java.lang.String state, int type) throws javax.ejb.CreateException;

    public java.util.Collection findAll() throws javax.ejb.FinderException;

    public java.util.Collection findByType(int type) throws javax.ejb.FinderException;

    /**
     * Single-object finders like this report no match with a FinderException subclass. By
     * contrast, findAll and findByType return a raw Collection that may be empty.
     */
    public com.syratec.inf.interfaces.FarmLocal findByName(java.lang.String name) throws javax.ejb.FinderException;

    public com.syratec.inf.interfaces.FarmLocal findByPrimaryKey(java.lang.Long id) throws javax.ejb.FinderException;

}
