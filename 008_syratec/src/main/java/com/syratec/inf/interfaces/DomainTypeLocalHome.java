/*
 * Local EJB home for domain types that is also a QLExecutor; it creates a type from a name and
 * finds one by primary key or all of them.
 */
package com.syratec.inf.interfaces;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

public interface DomainTypeLocalHome
        extends EJBLocalHome, QLExecutor
{
    public static final String COMP_NAME = "java:comp/env/ejb/DomainTypeLocal";

    public static final String JNDI_NAME = "ejb/five9/DomainTypeLocal";

    DomainTypeLocal create(String name)
            throws CreateException;

    Collection findAll() throws FinderException;

    /**
     * Single-object finder: under EJB rules, no match raises ObjectNotFoundException.
     */
    DomainTypeLocal findByPrimaryKey(Long pk) throws FinderException;
}
