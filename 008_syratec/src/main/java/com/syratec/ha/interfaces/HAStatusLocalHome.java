/*
 * Local home for the HA status bean; create takes no arguments, and the constants give its JNDI
 * lookup names.
 */
package com.syratec.ha.interfaces;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;

public interface HAStatusLocalHome extends EJBLocalHome {
    public static final String COMP_NAME = "java:comp/env/ejb/HAStatusLocal";
    public static final String JNDI_NAME = "ejb/five9/ha/HAStatusLocal";

    public HAStatusLocal create()
            throws CreateException;
}
