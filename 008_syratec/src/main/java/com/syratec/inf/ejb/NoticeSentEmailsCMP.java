/*
 * Container-managed persistence layer for sent-notice email records, with empty lifecycle
 * callbacks and the scalar accessors redeclared abstract for the container to implement.
 */
package com.syratec.inf.ejb;

import javax.ejb.EntityBean;
import javax.ejb.EntityContext;
import javax.ejb.RemoveException;

public abstract class NoticeSentEmailsCMP extends NoticeSentEmailsBean implements EntityBean {

    public NoticeSentEmailsCMP() {
        super();
    }

    public void ejbLoad() {
    }

    public void ejbStore() {
    }

    public void ejbActivate() {
    }

    public void ejbPassivate() {
    }

    /**
     * The context is discarded; NoticeSentEmailsBean has no code that reads one.
     */
    public void setEntityContext(EntityContext entityContext) {
    }

    public void unsetEntityContext() {
    }

    public void ejbRemove() throws RemoveException {
    }

    /**
     * The notice and domain relationship accessors are not redeclared here and stay as declared
     * abstract in NoticeSentEmailsBean.
     */
    public abstract Long getId();

    public abstract void setId(Long id);

    public abstract String getEmail();

    public abstract void setEmail(String email);

    public abstract long getCreateTime();

    public abstract void setCreateTime(long createTime);

    public abstract long getUpdateTime();

    public abstract void setUpdateTime(long updateTime);

    public abstract String getCampaignName();

    public abstract void setCampaignName(String campaignName);

    public abstract int getInternalStatus();

    public abstract void setInternalStatus(int internalStatus);
}
