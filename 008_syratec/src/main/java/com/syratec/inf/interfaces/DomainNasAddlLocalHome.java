/*
 * Local EJB home for DomainNasAddlLocal entities. It creates them, and finds them by domain, by
 * domain and NAS pair, by primary key, or all of them.
 */
package com.syratec.inf.interfaces;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

public interface DomainNasAddlLocalHome
        extends EJBLocalHome
{
    public static final String COMP_NAME = "java:comp/env/ejb/DomainNasAddlLocal";

    public static final String JNDI_NAME = "ejb/five9/DomainNasAddlLocal";

    DomainNasAddlLocal create() throws CreateException;

    Collection findByDomainId(long domainId) throws FinderException;

    /**
     * Single-object finder: under EJB rules, no match raises ObjectNotFoundException, a subtype of
     * FinderException.
     */
    DomainNasAddlLocal findByDomainIdAndNasId(long domainId, long nasId) throws FinderException;

    Collection findAll() throws FinderException;

    DomainNasAddlLocal findByPrimaryKey(Long pk) throws FinderException;
}
