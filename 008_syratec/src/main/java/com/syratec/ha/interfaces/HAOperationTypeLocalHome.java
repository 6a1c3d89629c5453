/*
 * Local home for operation type entities; it has no create method, so types are looked up by name
 * or by Long primary key through the two JNDI names.
 */
package com.syratec.ha.interfaces;

import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

public interface HAOperationTypeLocalHome extends EJBLocalHome {
    public static final String COMP_NAME = "java:comp/env/ejb/HAOperationTypeLocal";
    public static final String JNDI_NAME = "ejb/five9/HAOperationTypeLocal";

    public HAOperationTypeLocal findByName( String name )
            throws FinderException;

    public HAOperationTypeLocal findByPrimaryKey( java.lang.Long aLong )
            throws FinderException;
}
