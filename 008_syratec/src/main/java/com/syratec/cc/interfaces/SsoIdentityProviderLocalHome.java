/*
 * Home for SSO identity providers grouped by domain, each created from a SAMLConfig. It reads
 * configs by domain or by domain and issuer, and checks whether a name exists in a domain. It
 * removes providers by an id list or a whole domain, and has a flush call.
 */
package com.syratec.cc.interfaces;

import com.syratec.datamodel.EntityHome;
import com.syratec.inf.interfaces.SAMLConfig;

import java.util.Collection;
import java.util.List;

import javax.ejb.CreateException;

public interface SsoIdentityProviderLocalHome extends EntityHome<Long>
{
    SsoIdentityProviderLocal create(Long domainId, SAMLConfig samlConfig) throws CreateException;

    Collection<SAMLConfig> findValuesByDomainId(Long domainId);

    SAMLConfig findValueByDomainIdSsoIssuer(Long domainId, String ssoIssuer);

    boolean checkByDomainIdName(Long domainId, String name);

    void remove(List<Long> ssoIdentityIds);

    void removeByDomainId(Long domainId);

    void flush();
}
