/*
 * Defines a child entity of a SIP provider that maps one SIP response code to a dial event.
 * ejbCreate assigns the id and the two numbers. ejbPostCreate then links the row to its provider,
 * and ejbHomeGetAllValues in SipProviderBean reads the mapping through the provider's codes
 * relation.
 */
package com.syratec.inf.ejb;

import com.syratec.inf.interfaces.IdFactory;
import com.syratec.inf.interfaces.SipProviderLocal;
import com.syratec.util.FieldAppender;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EntityBean;
import javax.ejb.FinderException;

import org.jboss.logging.Logger;

public abstract class SipProviderCodesBean implements EntityBean
{
	private static final String RCSID="$Id$";
	private static final Logger LOG = Logger.getLogger(SipProviderCodesBean.class);

	public abstract Long getId();
	public abstract void setId(Long value);

	public abstract String getEntityVersion();
	public abstract void setEntityVersion(String value);

	public abstract int getSipCode();
	public abstract void setSipCode(int i);

	public abstract int getDialEvent();
	public abstract void setDialEvent(int i);

	public abstract SipProviderLocal getSipProvider();
	public abstract void setSipProvider(SipProviderLocal value);

	public abstract Long getSipProviderId();
	public abstract void setSipProviderId(Long value);

	public abstract Collection<?> ejbSelectSATSearch(String whereClause, Object[] args) throws FinderException;

	public Collection<?> ejbHomeExecuteQL(String whereClause, Object[] args) throws FinderException
	{
		return ejbSelectSATSearch( whereClause, args);
	}	
	
	/**
	 * Sets only the key and the two code fields; the sipProvider argument is used in
	 * ejbPostCreate.
	 */
	public Long ejbCreate(
			SipProviderLocal sipProvider,
			int sipCode,
			int dialEvent
			)
			throws CreateException 
			{
		// The field string is built only when debug logging is on.
		if (LOG.isDebugEnabled()) 
		{
			FieldAppender fa = new FieldAppender();
			fa.append("sipProvider", sipProvider);
			fa.append("sipCode", sipCode);
			fa.append("dialEvent", dialEvent);
			LOG.debug("ejbCreate(): " + fa);
		}
		setId( IdFactory.getIdFor("SipProviderCodes"));
		setSipCode( sipCode);
		setDialEvent( dialEvent);
		
		return getId();
	}

	public void ejbPostCreate(
			SipProviderLocal sipProvider,
			int sipCode,
			int dialEvent)
	throws CreateException 
	{
		// Under EJB 2.x rules a relation field may be set only once the entity has its identity,
		// which is why the provider link is made here and not in ejbCreate.
		setSipProvider( sipProvider);
	}

}
