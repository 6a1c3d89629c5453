/*
 * Local home for host call groups, with two lookup name constants: create from a name or from a
 * HostCallGroupValue, and find all, by Long id or by name.
 */
package com.syratec.inf.acct.interfaces;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

public interface HostCallGroupLocalHome
        extends EJBLocalHome {

    public static final String COMP_NAME =
            "java:comp/env/ejb/HostCallGroupLocal";
    public static final String JNDI_NAME =
            "ejb/five9/HostCallGroupLocal";

    public HostCallGroupLocal create(String name)
            throws CreateException;

    public HostCallGroupLocal create(HostCallGroupValue value)
            throws CreateException;

    /**
     * Returns a raw Collection, so this interface gives its elements no type.
     */
    public Collection findAll()
            throws FinderException;

    public HostCallGroupLocal findByPrimaryKey(Long id)
            throws FinderException;

    public HostCallGroupLocal findByName(String name)
            throws FinderException;
}
