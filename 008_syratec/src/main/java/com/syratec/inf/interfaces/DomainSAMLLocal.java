/*
 * Local EJB view of a domain's SAML settings: the SSO issuer is settable, the domain link is
 * read-only.
 */
package com.syratec.inf.interfaces;

import javax.ejb.EJBLocalObject;

public interface DomainSAMLLocal
        extends EJBLocalObject
{
    Long getId();

    String getSsoIssuer();

    void setSsoIssuer(String ssoIssuer);

    DomainLocal getDomain();
}
