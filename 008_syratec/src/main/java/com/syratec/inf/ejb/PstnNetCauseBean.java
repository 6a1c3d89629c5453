package com.syratec.inf.ejb;

import com.syratec.inf.acct.interfaces.CarrierGroupLocal;
import com.syratec.inf.interfaces.IdFactory;
import com.syratec.sat.AdvancedSearch;
import com.syratec.util.FieldAppender;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EntityBean;
import javax.ejb.FinderException;

import org.jboss.logging.Logger;

/**
 * Entity Bean: PSTNNetCause
 *
 * This table can be used to perform lookups of PSTN net causes.
 *
 * It consists of the following fields:
 *
 * (long) id
 *
 * (int) netCause
 *
 * (int) dialEvent
 *
 * (long) carrierGroupId
 */
public abstract class PstnNetCauseBean implements EntityBean {
	/**
	 * Serialization id for this bean class; changing it breaks deserializing instances written
	 * under the old value.
	 */
	private static final long serialVersionUID = 5209178320449512039L;
	private static final Logger LOG = Logger.getLogger(PstnNetCauseBean.class);
	/**
	 * Called by the container to insure the intregity of the caller's data context.
	 */
	public abstract Long getId();

	/**
	 * Called by the container to insure the intregity of the caller's data context.
	 */
	public abstract void setId(Long id);

	/**
	 * Hidden from advanced search; the version string is bookkeeping, not a search field.
	 */
	@AdvancedSearch.Ignore
	public abstract String getEntityVersion();

	public abstract void setEntityVersion(String version);

	/**
	 * Get the netCause value
	 *
	 * @return The netCause value
	 */
	public abstract int getNetCause();

	/**
	 * Set the netCause value
	 *
	 * @param netCause
	 * 	The netCause to set
	 */
	public abstract void setNetCause(int netCause);

	/**
	 * Get the dialEvent value
	 *
	 * @return The dialEvent value
	 */
	public abstract int getDialEvent();

	/**
	 * Set the dialEvent value
	 *
	 * @param dialEvent
	 * 	The dialEvent to set
	 */
	public abstract void setDialEvent(int dialEvent);

	/**
	 * Get the carrierGroup value
	 *
	 * @return The carrierGroup value
	 */
	public abstract CarrierGroupLocal getCarrierGroup();

	/**
	 * Set the carrierGroup value
	 *
	 * @param carrierGroup
	 * 	The carrierGroup to set
	 */
	public abstract void setCarrierGroup(CarrierGroupLocal carrierGroup);

	/**
	 * Called by the container to create a persistant entity.
	 *
	 * @param carrierGroup
	 * @param netCause
	 * @param dialEvent
	 * @return The entity id.
	 * @throws CreateException
	 */
	public Long ejbCreate(CarrierGroupLocal carrierGroup, int netCause,
			int dialEvent) throws CreateException {
		// The guard avoids building the FieldAppender and boxing the ints when debug logging is
		// off.
		if (LOG.isDebugEnabled()) {
            FieldAppender fa = new FieldAppender();
            fa.append("carrierGroup", carrierGroup);
            fa.append("netCause", new Integer(netCause));
            fa.append("dialEvent", new Integer(dialEvent));
            LOG.debug("ejbCreate(): " + fa);
        }
		// Ids come from the shared IdFactory sequence named "PstnNetCause", not from the database.
		// Renaming the key would start a different sequence.
		setId(IdFactory.getIdFor("PstnNetCause"));
		setNetCause(netCause);
		setDialEvent(dialEvent);
		// The container uses the returned id as the primary key of the new row.
		return getId();
	}

	/**
	 * Called by the container to complete the creation of a persistent entity.
	 *
	 * @param carrierGroup
	 * @param netCause
	 * @param dialEvent
	 * @throws CreateException
	 */
	public void ejbPostCreate(CarrierGroupLocal carrierGroup, int netCause,
	///CLOVER:OFF
			int dialEvent) throws CreateException {
		// The carrierGroup relation is set here rather than in ejbCreate, because CMP relationship
		// fields may only be assigned once the entity has its identity, in ejbPostCreate.
		setCarrierGroup(carrierGroup);
	}
	///CLOVER:ON

	/**
	 * Called by the container to find the entities that match the given criteria.
	 *
	 * @param query
	 * @param parameters
	 * @return The collection of Pstn net causes.
	 * @throws FinderException
	 */
	public abstract Collection ejbSelectSATSearch(String query, Object[] parameters) throws FinderException;

	/**
	 * This is a home method that runs a caller-supplied query through the container select.
	 * FinderException passes to the caller unchanged.
	 */
	public Collection ejbHomeExecuteQL(String query, Object[] parameters) throws FinderException {
		return ejbSelectSATSearch(query, parameters);
	}
}
