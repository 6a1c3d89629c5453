/*
 * Local home for Extents: creates a new Extents with no arguments or finds one by its Long id,
 * reporting failures as CreateException or FinderException.
 */
package com.syratec.inf.acct.interfaces;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

public interface ExtentsLocalHome
        extends EJBLocalHome {

    public static final String COMP_NAME =
            "java:comp/env/ejb/ExtentsLocal";
    public static final String JNDI_NAME =
            "ejb/five9/ExtentsLocal";

    public ExtentsLocal create()
            throws CreateException;

    public ExtentsLocal findByPrimaryKey(Long id)
            throws FinderException;
}
