/*
 * Local EJB view of one recorded notice e-mail. Its address, domain, campaign name and create and
 * update times can only be read here; its status is the one field that can be changed.
 */
package com.syratec.inf.interfaces;

import com.syratec.inf.NoticeSentEmailsStatus;

import javax.ejb.EJBLocalObject;

/**
 * Local interface for NoticeSentEmailsBean: one e-mail sent about a notice.
 */
public interface NoticeSentEmailsLocal extends EJBLocalObject {

    public Long getId();

    public String getEmail();

    public DomainLocal getDomain();

    public long getCreateTime();

    public long getUpdateTime();

    public String getCampaignName();

    public NoticeSentEmailsStatus getStatus();

    public void setStatus(NoticeSentEmailsStatus status);
}
