/*
 * Manages SSO identity-provider entities per domain through the current Hibernate session. create
 * turns a SAMLConfig into a provider entity plus one certificate entity per certificate string,
 * then persists the provider. The finders return SAMLConfig values, and the removals load the
 * matching entities and delete each through the session. A missing provider yields null or false
 * rather than an exception.
 */
package com.syratec.cc.interfaces.impl;

import com.syratec.cc.interfaces.SsoIdentityProviderLocal;
import com.syratec.cc.interfaces.SsoIdentityProviderLocalHome;
import com.syratec.datamodel.entities.customer.SsoIdentityProvider;
import com.syratec.datamodel.entities.customer.SsoIdentityProviderCertificate;
import com.syratec.datamodel.impl.EntityHomeObject;
import com.syratec.datamodel.impl.EntityLocalObject;
import com.syratec.inf.interfaces.SAMLConfig;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.ejb.CreateException;

public class SsoIdentityProviderLocalHomeImpl extends EntityHomeObject<SsoIdentityProvider,
    SsoIdentityProviderLocal, SsoIdentityProviderLocalImpl, Long> implements SsoIdentityProviderLocalHome {

    /**
     * Domain parameter name shared by every domain-scoped named query in this class.
     */
    private static final String PARAMETER_DOMAIN_ID = "domainId";

    /**
     * Each certificate entity points back at the provider, and the set is handed to setSAMLConfig
     * together with the config. An empty certificate list gives an empty set. The returned handle
     * uses this home's partition and the id the entity holds after persist.
     */
    public SsoIdentityProviderLocal create(Long domainId, SAMLConfig value) throws CreateException {
        SsoIdentityProvider entity = new SsoIdentityProvider();

        // certificate entities linked to the new identity provider
        Set<SsoIdentityProviderCertificate> certificates = new HashSet<SsoIdentityProviderCertificate>();

        for (String strCertificate : value.getSsoX509Certificates()) {
            SsoIdentityProviderCertificate certEntity = new SsoIdentityProviderCertificate();
            certEntity.setSsoIdentityProvider(entity);
            certEntity.setSsoX509Certificate(strCertificate);
            certificates.add(certEntity);
        }

        entity.setDomainId(domainId);
        entity.setSAMLConfig(value, certificates);
        getCurrentSession().persist(entity);
        return EntityLocalObject
                .createLocalObject(SsoIdentityProviderLocalImpl.class, getPartitionId(), entity.getId());

    }

    public Collection<SAMLConfig> findValuesByDomainId(Long domainId) {
        List<?> results = getNamedQuery("SsoIdentityProvider.findByDomainId").setParameter(PARAMETER_DOMAIN_ID, domainId)
                .list();

        ArrayList<SAMLConfig> values = new ArrayList<SAMLConfig>(results.size());
        for (Object o : results) {
            values.add(((SsoIdentityProvider) o).getSAMLConfig());
        }
        return values;
    }

    /**
     * True when a provider with this name exists in the domain; more than one match makes
     * uniqueResult throw instead of returning.
     */
    public boolean checkByDomainIdName(Long domainId, String name) {
        SsoIdentityProvider res = (SsoIdentityProvider) getNamedQuery("SsoIdentityProvider.findByDomainIdName")
                .setParameter(PARAMETER_DOMAIN_ID, domainId).setParameter("name", name).uniqueResult();
        return res != null;
    }

    /**
     * Ids that match no provider are skipped without error; only the rows the query returns are
     * deleted, one at a time.
     */
    public void remove(List<Long> ids) {
        List<?> results = getNamedQuery("SsoIdentityProvider.findByIds").setParameterList("ids", ids).list();
        for (Object res : results) {
            SsoIdentityProvider ssoIdentityProvider = (SsoIdentityProvider) res;
            getCurrentSession().delete(ssoIdentityProvider);
        }
    }

    /**
     * Returns null when no provider in the domain has this issuer, so callers must check the
     * result before using it.
     */
    public SAMLConfig findValueByDomainIdSsoIssuer(Long domainId, String ssoIssuer) {
        SsoIdentityProvider result =
                (SsoIdentityProvider) getNamedQuery("SsoIdentityProvider.findByDomainIdSsoIssuer")
                        .setParameter(PARAMETER_DOMAIN_ID, domainId).setParameter("sso_issuer", ssoIssuer).uniqueResult();
        return result == null ? null : result.getSAMLConfig();
    }

    /**
     * Same load-then-delete loop as remove, but selecting by domain.
     */
    public void removeByDomainId(Long domainId) {
        List<?> results = getNamedQuery("SsoIdentityProvider.findByDomainId").setParameter(PARAMETER_DOMAIN_ID, domainId)
                .list();
        for (Object res : results) {
            SsoIdentityProvider ssoIdentityProvider = (SsoIdentityProvider) res;
            getCurrentSession().delete(ssoIdentityProvider);
        }
    }
}
