/*
 * Concrete CMP subclass of DNISBean that gives empty bodies to the lifecycle callbacks, passes
 * context and removal calls through to DNISBean, and declares again the abstract persistent fields
 * for the container. It also declares setProviderId, which DNISBean does not have.
 */
package com.syratec.inf.ejb;

import javax.ejb.EntityBean;
import javax.ejb.EntityContext;
import javax.ejb.RemoveException;

public abstract class DNISCMP extends DNISBean implements EntityBean
{
    /**
     * Empty because all state is held in container-managed fields, so there is nothing derived to
     * refresh on load or save.
     */
    public void ejbLoad()
    {}

    public void ejbStore()
    {}

    public void ejbActivate()
    {}
    
    public void ejbPassivate()
    {}

	/**
	 * Must call super so that DNISBean keeps the context its home methods depend on.
	 */
	@Override
	public void setEntityContext(EntityContext ctx) {
		super.setEntityContext(ctx);
	}

	@Override
	public void unsetEntityContext() {
		super.unsetEntityContext();
	}
	
	/**
	 * Calling super keeps the campaign cleanup in DNISBean.ejbRemove.
	 */
	@Override
	public void ejbRemove() throws RemoveException {		
		super.ejbRemove();
	}

	public abstract Long getId();
	public abstract void setId(Long id);
    public abstract String getEntityVersion();
    public abstract void setEntityVersion(String uid);
	public abstract String getName();
	public abstract void setName(String name);
	public abstract String getComments();
    public abstract void setComments(String comments);
    public abstract long getFlags();
    public abstract void setFlags(long flags);  
	public abstract String getGroup();
    public abstract void setGroup(String group);
	public abstract String getDateAssigned();
	public abstract void setDateAssigned(String dateAssigned);
	public abstract String getDateAvailable();
	public abstract void setDateAvailable(String dateAvailable);
	public abstract Integer getFailSipCode();
    public abstract void setFailSipCode(Integer failSipCode);
	public abstract Long getNumberCategoryId();
	public abstract void setNumberCategoryId(Long uid);
	public abstract Long getProviderId();
	/**
	 * Only setter for the provider id; DNISBean declares just the getter.
	 */
	public abstract void setProviderId(Long uid);	
    
    public abstract Long getPartitionId();
    public abstract void setPartitionId(Long partition);
        
    public abstract Long getDialPlanId();
    public abstract void setDialPlanId(Long dialPlanId);        
    
    public abstract boolean getSMSEnabled();
    public abstract void setSMSEnabled(boolean smsEnabled);	
}
