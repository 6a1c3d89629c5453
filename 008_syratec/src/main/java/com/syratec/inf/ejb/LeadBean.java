/*
 * Entity bean for a lead with state, interest, timeframe and a contact relation; the LeadValue
 * transfer-object accessors are left abstract here and implemented in LeadCMP.
 */
package com.syratec.inf.ejb;

import com.syratec.inf.interfaces.ContactLocal;
import com.syratec.inf.interfaces.IdFactory;
import com.syratec.inf.interfaces.LeadValue;

import javax.ejb.CreateException;
import javax.ejb.EntityBean;
import javax.ejb.RemoveException;

/**
 * EntityBean for table Lead
*/
public abstract class LeadBean implements EntityBean {
	
	public abstract Long getId();
	public abstract void setId(Long leadId);
	
	public abstract int getState();
	public abstract void setState(int leadState);
				
	public abstract String getInterest();
	public abstract void setInterest(String leadInterest);
				
	public abstract String getTimeframe();
	public abstract void setTimeframe(String leadTimeframe);

	// CMR leadContact	
	public abstract ContactLocal getContact();
	public abstract void setContact(ContactLocal leadContact);

	// Value object
	public abstract LeadValue getLeadValue();
	public abstract void setLeadValue(  LeadValue valueHolder );

	/**
	 * Creates a lead.
	 * @returns leadId
	 */
	public Long ejbCreate() throws CreateException {
		// Only the id is assigned, from the "Lead" generator; the other fields keep whatever the
		// container gives a new entity.
		setId(IdFactory.getIdFor("Lead"));
		return getId();
	}

	/**
	 * Empty; LeadCMP.ejbRemove calls it through super.
	 */
	public void ejbRemove() throws RemoveException {
	}
}
