package com.syratec.inf.acct.ejb;

import com.syratec.inf.acct.interfaces.CarrierGroupValue;
import com.syratec.inf.acct.interfaces.CarrierLocal;
import com.syratec.inf.acct.interfaces.CarrierLocalHome;
import com.syratec.inf.ejb.LocalHomes;

import javax.ejb.EJBException;
import javax.ejb.EntityBean;
import javax.ejb.EntityContext;
import javax.ejb.RemoveException;

/**
 * This is the Carrier Group implementation for CMP ease
 * which uses CMP EJBs for persistence.
 */
public abstract class CarrierGroupCMP extends CarrierGroupBean implements EntityBean {

	/* Constructors */

	/**
	 * Paired with CTOR at bean level
	 * @see CarrierGroupBean#ejbCreate(String)
	 */
	public void ejbPostCreate(String name) {
	}

	/** ejbLoad */
	public void ejbLoad() {
		// Nothing to do in CMP
	}

	/** ejbStore */
	public void ejbStore() {
		// Nothing to do in CMP
	}

	/** Called by the container when object is reassoicated with instance pool. */
    public void ejbActivate() {
    }

	/** Called by the container when object is desassociated from instance pool. */
	public void ejbPassivate() {
		// Drops the last value object built so a passivated instance keeps no copy of another
		// entity's state.
		CarrierGroupValue = null;
	}

	/** setEntityContext */
	public void setEntityContext(EntityContext ctx) {
	}

	/** unsetEntityContext */
	public void unsetEntityContext() {
	}

	/** ejbRemove */
	public void ejbRemove() throws RemoveException {
	}

	/* Properties */

	/* Reference properties */

	/*  CarrierGroupValue property */
	private CarrierGroupValue CarrierGroupValue = null;

	/**
	 *  getCarrierGroupValue Home method.  Get an instance of CarrierGroupValue
	 *  for passing accross remote interfaces.
	 *
	 *  @return     CarrierGroupValue
	 */
	public CarrierGroupValue getCarrierGroupValue() {

		// A new value object is built on every call, so callers never share an instance and later
		// bean changes do not show up in one already returned.
		CarrierGroupValue = new CarrierGroupValue();
		try {
			CarrierGroupValue.setId(getId());
			CarrierGroupValue.setName(getName());
			// A group without a carrier yields a value whose carrier stays unset rather than
			// failing.
			if(getCarrier() != null) {
				CarrierGroupValue.setCarrier(getCarrier().getCarrierValue());
			}
		}
		catch (Exception e) {
			// Any failure while reading fields, including the carrier's own value, is rethrown as
			// an unchecked EJBException.
			throw new EJBException(e);
		}

		// The cached field only holds the last value built; it is cleared on passivation.
		return CarrierGroupValue;
	}

	/**
	 * setCarrierGroupValue Home method.  Set the properties of the bean from the
	 *  a CarrierGroupValue - except PK.
	 *
	 *  @param valueHolder CarrierGroupValue
	 */
	public void setCarrierGroupValue(CarrierGroupValue valueHolder) {
		try {

			// The primary key is never taken from the value; only the name and the carrier
			// relation are copied.
			setName(valueHolder.getName());

			// The carrier is resolved by primary key through the local home, so an unknown id
			// fails with a finder error wrapped as EJBException.
			if (valueHolder.getCarrier() != null) {
				Long pk = valueHolder.getCarrier().getId();
                CarrierLocalHome home = LocalHomes.getCarrierHome(true);
				CarrierLocal relation = home.findByPrimaryKey(pk);
				setCarrier(relation);
			}
			else {
				// A value with no carrier clears the relation instead of leaving the old one in
				// place.
				setCarrier(null);
			}
		}
		catch (Exception e) {
			// Lookup and setter failures surface as an unchecked EJBException.
			throw new EJBException(e);
		}
	}

	/**
	 * Persistent fields are redeclared here; the container supplies their accessors.
	 */
	public abstract Long getId();
	public abstract void setId(Long id);

	public abstract String getEntityVersion();
	public abstract void setEntityVersion(String entityVersionLock);

	public abstract String getName();
	public abstract void setName(String name);

}
