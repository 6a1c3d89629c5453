/*
 * Supplies empty container lifecycle callbacks for the SIP-code mapping entity; the container
 * loads, stores and removes its state.
 */
package com.syratec.inf.ejb;

import javax.ejb.EntityBean;
import javax.ejb.EntityContext;
import javax.ejb.RemoveException;

public abstract class SipProviderCodesCMP extends SipProviderCodesBean implements EntityBean 
{
	public void ejbLoad() {
	}

	public void ejbStore() {
	}	

	public void ejbActivate() {
	}	
	public void ejbPassivate() {
	}

	public void setEntityContext(EntityContext context) {
	}

	public void unsetEntityContext() {

	}

	public void ejbRemove() throws RemoveException {

	}


	/**
	 * Re-declares the persistent accessors of SipProviderCodesBean so the container can implement
	 * them.
	 */
	public abstract Long getId();

	public abstract void setId(Long value);

	public abstract String getEntityVersion();

	public abstract void setEntityVersion(String value);

	public abstract int getSipCode();
	public abstract void setSipCode(int i);

	public abstract int getDialEvent();
	public abstract void setDialEvent(int i);

	public abstract Long getSipProviderId();
	public abstract void setSipProviderId(Long value);

}
