/*
 * Local EJB home for carriers: it creates one from a name and finds by name, by primary key or
 * all, inheriting query execution from QLExecutor.
 */
package com.syratec.inf.acct.interfaces;

import com.syratec.inf.interfaces.QLExecutor;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

public interface CarrierLocalHome extends javax.ejb.EJBLocalHome, QLExecutor {
    // JNDI lookup
    String COMP_NAME = "java:comp/env/ejb/CarrierLocal";
    /**
     * Global name; COMP_NAME resolves only inside the component's java:comp/env context.
     */
    String JNDI_NAME = "ejb/five9/CarrierLocal";

    // Constructors
    public com.syratec.inf.acct.interfaces.CarrierLocal create(String pName) throws CreateException;

    // Finders
    public java.util.Collection findAll() throws FinderException;

    public com.syratec.inf.acct.interfaces.CarrierLocal findByName(String p0) throws FinderException;

    // Finders by primary key
    public com.syratec.inf.acct.interfaces.CarrierLocal findByPrimaryKey(Long p0) throws FinderException;
}
