package com.syratec.inf.ejb;

import com.syratec.inf.interfaces.IdFactory;

import javax.ejb.CreateException;
import javax.ejb.EntityBean;

/**
 * Entity Bean: PurgeScheduleType
 * 
 * This table associates a name with a bit-mask of hours. A specific purge schedule can use this association to indicate to which hours the purge schedule
 * will be applied.
 * 
 * It consists of the following fields:
 * 
 * (long) id
 * 
 * (String) name
 * 
 * (bit mask) hourFlags
 */
public abstract class PurgeScheduleTypeBean implements EntityBean {

	/**
	 * Called by the container to insure the intregity of the caller's data context.
	 */
	public abstract Long getId();

	/**
	 * Called by the container to insure the intregity of the caller's data context.
	 */
	public abstract void setId(Long id);

	/**
	 * Get the name value
	 * 
	 * @return The name value
	 */
	public abstract String getName();

	/**
	 * Set the name value
	 * 
	 * @param name
	 *            The name to set
	 */
	public abstract void setName(String name);

	/**
	 * Get the defaultHourFlags value
	 * 
	 * @return The defaultHourFlags value
	 */
	public abstract int getDefaultHourFlags();

	/**
	 * Set the defaultHourFlags value
	 * 
	 * @param defaultHourFlags
	 *            The defaultHourFlags to set
	 */
	public abstract void setDefaultHourFlags(int defaultHourFlags);

	/**
	 * Called by the container to create a persistant entity.
	 * 
	 * @return The entity id.
	 * @throws CreateException
	 */
	public Long ejbCreate() throws CreateException {
		// Unlike the other beans, the id sequence is requested with a second argument, 1L. Name
		// and hour flags are not set here, so a new row holds only its id until the setters are
		// called.
		setId(IdFactory.getIdFor("PurgeScheduleType", 1L));
		// The id returned here becomes the primary key.
		return getId();
	}
}
