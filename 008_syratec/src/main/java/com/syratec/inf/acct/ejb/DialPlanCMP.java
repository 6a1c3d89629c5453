package com.syratec.inf.acct.ejb;

import com.syratec.inf.acct.interfaces.DialPlanKeyValue;

import javax.ejb.EJBException;
import javax.ejb.EntityBean;
import javax.ejb.EntityContext;
import javax.ejb.RemoveException;

/**
 * 
 * The CMP implementation of the <tt>DialPlan</tt> entity bean.
 */
public abstract class DialPlanCMP extends DialPlanBean implements EntityBean {

	/* Constructors */

	public void ejbPostCreate(String name, double minBalanceForCall, boolean isDnisDialPlan) {}

	/** ejbLoad */
	public void ejbLoad() {
		// Nothing to do in CMP
	}

	/** ejbStore */
	public void ejbStore() {
		// Nothing to do in CMP
	}

	/** Called by the container when object is reassoicated with instance pool. */
	public void ejbActivate() {}

	/** Called by the container when object is desassociated from instance pool. */
	public void ejbPassivate() {
		// Clears the last built key value so no state is kept past passivation.
		DialPlanKeyValue = null;
	}

	/** setEntityContext */
	public void setEntityContext(EntityContext ctx) {}

	/** unsetEntityContext */
	public void unsetEntityContext() {}

	/** ejbRemove */
	public void ejbRemove() throws RemoveException {}


	/**  DialPlanKeyValue property */
	private DialPlanKeyValue DialPlanKeyValue = null;

	public DialPlanKeyValue getDialPlanKeyValue() {

		// Each call builds a fresh key value holding only id and name, not the other fields or
		// relations.
		DialPlanKeyValue = new DialPlanKeyValue();
		try {
			DialPlanKeyValue.setId(getId());
			DialPlanKeyValue.setName(getName());
		}
		catch (Exception e) {
			// Any failure reading the fields is rethrown as an unchecked EJBException.
			throw new EJBException(e);
		}

		return DialPlanKeyValue;
	}

	public void setDialPlanKeyValue(DialPlanKeyValue valueHolder) {
		try {
			// Only the name is copied back; id, DNIS flag, minimum balance and relations stay as
			// they are.
			setName(valueHolder.getName());
		}
		catch (Exception e) {
			// Setter failures surface as an unchecked EJBException.
			throw new EJBException(e);
		}
	}

	/**
	 * Persistent fields redeclared for the container, which implements them.
	 */
	public abstract Long getId();
	public abstract void setId(Long id);

	public abstract String getEntityVersion();
	public abstract void setEntityVersion(String entityVersionLock);

	public abstract String getName();
	public abstract void setName(String name);

	public abstract boolean getIsDnisDialPlan();
	public abstract void setIsDnisDialPlan(boolean isDnisDialPlan);

	public abstract double getMinBalanceForCall();
	public abstract void setMinBalanceForCall(double minBalanceForCall);

}
