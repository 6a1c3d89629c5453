/*
 * Local home for operand type entities; it has no create method, so types can only be looked up,
 * by name or by their Long primary key.
 */
package com.syratec.ha.interfaces;

import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

public interface HAOperandTypeLocalHome extends EJBLocalHome {
    public static final String COMP_NAME = "java:comp/env/ejb/HAOperandTypeLocal";
    public static final String JNDI_NAME = "ejb/five9/ha/HAOperandTypeLocal";

    public HAOperandTypeLocal findByName( String name )
            throws FinderException;

    public HAOperandTypeLocal findByPrimaryKey( java.lang.Long aLong )
            throws FinderException;
}
