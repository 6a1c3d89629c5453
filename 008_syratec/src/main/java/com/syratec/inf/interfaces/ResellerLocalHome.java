/*
 * Local home for reseller beans: finds all resellers, one by name, or one by Long primary key.
 */
package com.syratec.inf.interfaces;

import java.util.Collection;

import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

public interface ResellerLocalHome extends EJBLocalHome {

    String JNDI_NAME = "ejb/five9/ResellerLocal";
    String COMP_NAME = "java:comp/env/ejb/ResellerLocal";

    Collection findAll()
        throws FinderException;

    ResellerLocal findByName( String name )
            throws FinderException;

    ResellerLocal findByPrimaryKey(Long id)
            throws FinderException;
}
