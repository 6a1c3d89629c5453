/*
 * Stores a container-managed link between a domain and a NAS, with flags, a preference value and a
 * retention value. ejbCreate assigns only the ID, so the relations and the other fields are set by
 * callers afterwards.
 */
package com.syratec.inf.ejb;

import com.syratec.inf.interfaces.DomainLocal;
import com.syratec.inf.interfaces.IdFactory;
import com.syratec.inf.interfaces.NASLocal;

import javax.ejb.CreateException;
import javax.ejb.EntityBean;

public abstract class DomainNasAddlBean implements EntityBean
{
	// Internal CMP Fields

	private static final long serialVersionUID = 1L;

	public abstract Long getId();
	public abstract void setId( Long Id );


	// Relations

	public abstract DomainLocal getDomain();
	public abstract void setDomain( DomainLocal Domain );

	public abstract NASLocal getNAS();
	public abstract void setNAS( NASLocal NAS );


	// Additional Fields

	public abstract long getFlags();
	public abstract void setFlags( long flags );

	public abstract Integer getPrefer();
	public abstract void setPrefer( Integer prefer );

	public abstract Integer getRetention();
	public abstract void setRetention( Integer retention );

	public Long ejbCreate()
		throws CreateException
	{
		// The ID comes from the "DomainNasAddl" sequence; the domain and NAS relations stay unset
		// until callers assign them.
		setId( IdFactory.getIdFor("DomainNasAddl") );

		return getId();
	}
}
