/*
 * Defines the persistent carrier group entity, a name linked to one carrier and a collection of
 * PSTN net causes, whose abstract accessors the container implements. ejbCreate assigns the key
 * and the name. ejbHomeExecuteQL lets callers run a query string with parameters through the
 * select method, which the container also supplies.
 */
package com.syratec.inf.acct.ejb;

import com.syratec.inf.acct.interfaces.CarrierGroupLocal;
import com.syratec.inf.acct.interfaces.CarrierGroupValue;
import com.syratec.inf.acct.interfaces.CarrierLocal;
import com.syratec.inf.interfaces.IdFactory;
import com.syratec.inf.interfaces.PstnNetCauseLocal;
import com.syratec.sat.AdvancedSearch;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EntityBean;
import javax.ejb.FinderException;

/**
 * Local EJB for a carrier group.
 */
public abstract class CarrierGroupBean implements EntityBean, CarrierGroupLocal {

	/* Properties */
	public abstract Long getId();
	public abstract void setId(Long id);

	@AdvancedSearch.Ignore
	public abstract String getEntityVersion();
	public abstract void setEntityVersion(String entityVersionLock);

	public abstract String getName();
	public abstract void setName(String name);

	public abstract CarrierLocal getCarrier();
	public abstract void setCarrier(CarrierLocal carrier);

    public abstract CarrierGroupValue getCarrierGroupValue();
    public abstract void setCarrierGroupValue(CarrierGroupValue carrierGroupValueValue);

    public abstract Collection<PstnNetCauseLocal> getPstnNetCauses();
    public abstract void setPstnNetCauses(Collection<PstnNetCauseLocal> pstnNetCauses);

	/**  CMP or BMP Ease Complient Constructor
	*/
	public Long ejbCreate(String name) throws CreateException {

		// The key comes from IdFactory as a short, then is widened to long and boxed to fit the
		// Long property, so every key created here stays within the short range.
		setId((long)IdFactory.getShortIdFor("CarrierGroup").shortValue());
		setName(name);

		// Returning the key just set gives the container the primary key for the new row.
		return getId();
	}

	public Collection<?> ejbHomeExecuteQL(String query, Object[] params)
	throws FinderException {
		// The query text and parameter array are handed on unchanged, so any FinderException from
		// the select reaches the caller directly.
		return ejbSelectSATSearch(query, params);
	}

	/**
	 * Has no body here; its implementation comes from outside this class and backs
	 * ejbHomeExecuteQL above.
	 */
	public abstract Collection<?> ejbSelectSATSearch(String query, Object[] params)
	throws FinderException;
}
