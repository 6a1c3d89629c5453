package com.syratec.inf.ejb;

import com.syratec.inf.interfaces.SipProviderHostsValue;

import javax.ejb.EJBException;
import javax.ejb.EntityBean;
import javax.ejb.RemoveException;

/**
 * Container-facing subclass. It supplies the lifecycle callbacks and maps the value holder to and
 * from the persistent fields.
 */
abstract public class SipProviderHostsCMP
	extends SipProviderHostsBean
	implements EntityBean {

	/**
	 * @see EntityBean#ejbLoad()
	 */
	public void ejbLoad() {
	}

	/**
	 * @see EntityBean#ejbStore()
	 */
	public void ejbStore() {
	}

	/**
	 * @see EntityBean#ejbActivate()
	 */
	public void ejbActivate() {
	}

	/**
	 * @see EntityBean#ejbPassivate()
	 */
	public void ejbPassivate() {
		// Drops the last value holder built, so a passivated instance keeps no copy of entity
		// state.
		SipProviderHostsValue = null;
	}

	/**
	 * @see EntityBean#setEntityContext(EntityContext)
	 */
	public void setEntityContext(javax.ejb.EntityContext context) {
		// Forwards the call so the base class holds the same context.
		super.setEntityContext(context);
	}

	/**
	 * @see EntityBean#unsetEntityContext()
	 */
	public void unsetEntityContext() {
		super.unsetEntityContext();
	}

	/**
	 * @see EntityBean#ejbRemove()
	 */
	public void ejbRemove() throws RemoveException {
	}

	/**
	 * The field shares its name with its type. In "new SipProviderHostsValue()" Java still
	 * resolves the name as the type. The field only keeps the last holder handed out by the
	 * getter.
	 */
	private SipProviderHostsValue SipProviderHostsValue = null;

	/**
	 * Get accessor for persistent attribute: SipProviderHostsValue
	 */
	public SipProviderHostsValue getSipProviderHostsValue() {
		// A new holder is built on every call, so callers never share one. Edits to it reach the
		// entity only when it is passed back to the setter.
		SipProviderHostsValue = new SipProviderHostsValue();

		try {
			SipProviderHostsValue.setId(getId());
			SipProviderHostsValue.setFlags(getFlags());
			SipProviderHostsValue.setUri(getUri());
			SipProviderHostsValue.setRank(getRank());
			SipProviderHostsValue.setCps(getCps());
		} catch (Exception e) {
			// Any failure while copying is wrapped as an EJBException, a system exception, so the
			// container rolls back the current transaction.
			throw new EJBException(e);
		}

		return SipProviderHostsValue;
	}

	/**
	 * Set accessor for persistent attribute: SipProviderHostsValue
	 */
	public void setSipProviderHostsValue(SipProviderHostsValue valueHolder) {
		try {
			// The id, entity version and provider relation are not taken from the holder, so a
			// holder can change fields but never the key or owner. A null holder ends in an
			// EJBException.
			setFlags(valueHolder.getFlags());
			setUri(valueHolder.getUri());
			setRank(valueHolder.getRank());
			setCps(valueHolder.getCps());
		} catch (Exception e) {
			throw new EJBException(e);
		}
	}

	/**
	 * @return Long
	 * @ejb.pk-field
	 * @ejb.interface-method view-type="both"
	 * @ejb.persistence column-name="id" jdbc-type="BIGINT"
	 *                  sql-type="BIGINT"
	 * @ejb.transaction type="Required"
	 */
	public abstract Long getId();

	/**
	 * @param id
	 * @ejb.interface-method view-type="both"
	 */
	public abstract void setId(Long id);


	/**
	 * @return java.lang.String
	 * @ejb.persistence column-name="entity_version" jdbc-type="CHAR"
	 *                  sql-type="CHAR(32)"
	 * @ejb.interface-method view-type="both"
	 * @ejb.transaction type="Required"
	 */
	public abstract java.lang.String getEntityVersion();

	/**
	 * @param newEntityVersion
	 * @ejb.interface-method view-type="both"
	 */
	public abstract void setEntityVersion(java.lang.String newEntityVersion);


	/**
	 * @return int
	 * @ejb.persistence column-name="flags" jdbc-type="INTEGER"
	 *                  sql-type="INTEGER"
	 * @ejb.interface-method view-type="both"
	 * @ejb.transaction type="Required"
	 */
	public abstract int getFlags();

	/**
	 * @param flags
	 * @ejb.interface-method view-type="both"
	 */
	public abstract void setFlags(int flags);
	
	/**
	 * @return String
	 * @ejb.persistence column-name="uri" jdbc-type="VARCHAR"
	 *                  sql-type="VARCHAR(255)"
	 * @ejb.interface-method view-type="both"
	 * @ejb.transaction type="Required"
	 */
	public abstract String getUri();

	/**
	 * @param uri
	 * @ejb.interface-method view-type="both"
	 */
	public abstract void setUri(String uri);

	
	/**
	 * @return int
	 * @ejb.persistence column-name="rank" jdbc-type="INTEGER"
	 *                  sql-type="INTEGER"
	 * @ejb.interface-method view-type="both"
	 * @ejb.transaction type="Required"
	 */
	public abstract int getRank();

	/**
	 * @param rank
	 * @ejb.interface-method view-type="both"
	 */
	public abstract void setRank(int rank);
	
	
	/**
	 * @return float
	 * @ejb.persistence column-name="cps" jdbc-type="FLOAT"
	 *                  sql-type="FLOAT"
	 * @ejb.interface-method view-type="both"
	 * @ejb.transaction type="Required"
	 */
	public abstract float getCps();

	/**
	 * @param cps
	 * @ejb.interface-method view-type="both"
	 */
	public abstract void setCps(float cps);
	
}
