package com.syratec.inf.interfaces;

import java.util.Collection;

import javax.ejb.EJBLocalObject;

/**
 * Local interface for NoticeBean: a notice (message of the provider) shown to the users of some
 * domains, domain hosts and roles between its publish and unpublish times.
 */
public interface NoticeLocal extends EJBLocalObject {

    public Long getId();

    public String getName();

    public void setName(String name);

    public String getText();

    public void setText(String text);

    /**
     * Publish and unpublish times bound when the notice is shown; both are primitive, so never
     * null.
     */
    public long getPublishTime();

    public void setPublishTime(long publishTime);

    public long getUnpublishTime();

    public void setUnpublishTime(long unpublishTime);

    /**
     * Roles, domain hosts and domains have setters only; getAffectedDomains reads the domains back
     * as value objects.
     */
    public void setRoles(Collection<RoleLocal> roles);

    public void setDomainHosts(Collection<DomainHostLocal> domainHosts);

    public void setDomains(Collection<DomainLocal> domains);

    /**
     * The domains the notice is shown in.
     */
    public Collection<DomainInfoValue> getAffectedDomains();
}
