/*
 * Local EJB home for domain SAML entries. Each entry is created from a domain and an SSO issuer,
 * and is found by issuer, by domain id or by primary key.
 */
package com.syratec.inf.interfaces;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

public interface DomainSAMLLocalHome
        extends EJBLocalHome
{
    public static final String COMP_NAME = "java:comp/env/ejb/DomainSAMLLocal";

    public static final String JNDI_NAME = "ejb/five9/DomainSAMLLocal";

    DomainSAMLLocal create(DomainLocal domain, String ssoIssuer)
            throws CreateException;

    /**
     * Multi-object finder: when nothing matches, it returns an empty collection instead of
     * throwing.
     */
    Collection findByIssuer(String issuer)
            throws FinderException;

    Collection findByDomain(long domainId)
            throws FinderException;

    DomainSAMLLocal findByPrimaryKey(Long pk) throws FinderException;
}
