/*
 * Local EJB home for carrier groups: it creates one from a name and finds them by name, by primary
 * key or all at once, with query execution inherited from QLExecutor.
 */
package com.syratec.inf.acct.interfaces;

import com.syratec.inf.interfaces.QLExecutor;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

public interface CarrierGroupLocalHome extends javax.ejb.EJBLocalHome, QLExecutor {
    // JNDI lookup
    String COMP_NAME = "java:comp/env/ejb/CarrierGroupLocal";
    /**
     * Global name, unlike COMP_NAME, which resolves only inside the component's own java:comp/env
     * context.
     */
    String JNDI_NAME = "ejb/five9/CarrierGroupLocal";

    // Constructors
    public com.syratec.inf.acct.interfaces.CarrierGroupLocal create(String pName) throws CreateException;

    // Finders
    public com.syratec.inf.acct.interfaces.CarrierGroupLocal findByName(String p0) throws FinderException;

    public java.util.Collection findAll() throws FinderException;

    // Finders by primary key
    public com.syratec.inf.acct.interfaces.CarrierGroupLocal findByPrimaryKey(Long p0) throws FinderException;
}
