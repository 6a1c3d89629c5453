/*
 * Local EJB home for limit entries, adding creation, finders and per-domain web-service access
 * flags to the EJB local home and QLExecutor contracts. COMP_NAME is the component-environment
 * lookup name, and JNDI_NAME is the global binding.
 */
package com.syratec.inf.interfaces;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

public interface DomainWSLimitLocalHome extends EJBLocalHome, QLExecutor {

    static final String COMP_NAME = "java:comp/env/ejb/DomainWSLimitLocal";
    static final String JNDI_NAME = "ejb/five9/DomainWSLimitLocal";

    DomainWSLimitLocal create(Long id, String name, int value) throws CreateException;

    DomainWSLimitLocal find(long id, String name) throws FinderException;

    Collection findAllGlobal() throws FinderException;

    DomainWSLimitLocal findGlobalLimit(String name) throws FinderException;

    DomainWSLimitLocal findByPrimaryKey(Long primaryKey) throws FinderException;

    void setWsAccessAllowed(Long id, boolean wsAccessAllowed);


    boolean isWsAccessAllowed(Long domainId);

}
