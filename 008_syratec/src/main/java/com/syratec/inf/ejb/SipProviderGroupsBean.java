/*
 * Defines a child entity that records one group name for a SIP provider. ejbCreate sets the id and
 * group, and ejbPostCreate links the row to its provider. ejbHomeGetAllValues in SipProviderBean
 * reads grp through the provider's groups relation.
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

public abstract class SipProviderGroupsBean implements EntityBean
{
	private static final String RCSID="$Id$";
	private static final Logger LOG = Logger.getLogger(SipProviderGroupsBean.class);

	public abstract Long getId();
	public abstract void setId(Long value);

	public abstract String getEntityVersion();
	public abstract void setEntityVersion(String value);

	public abstract String getGrp();
	public abstract void setGrp(String value);
	
	/**
	 * Exposes the stored grp under the name getName; it returns the same string, which may be
	 * null.
	 */
	public String getName()
	{
		return getGrp();
	}

	public abstract SipProviderLocal getSipProvider();
	public abstract void setSipProvider(SipProviderLocal value);

	public abstract Long getSipProviderId();
	public abstract void setSipProviderId(Long value);

	public Long ejbCreate(
			SipProviderLocal sipProvider,
			String grp) throws CreateException 
	{
		if (LOG.isDebugEnabled()) 
		{
			FieldAppender fa = new FieldAppender();
			fa.append("sipProvider", sipProvider);
			fa.append("grp", grp);
			LOG.debug("ejbCreate(): " + fa);
		}
		// Key comes from IdFactory under the "SipProviderGroups" key; the provider relation is not
		// set until ejbPostCreate.
		setId( IdFactory.getIdFor("SipProviderGroups"));
		setGrp( grp);
		
		return getId();
	}

	public void ejbPostCreate(
			SipProviderLocal sipProvider,
			String grp)
	throws CreateException 
	{
		// Provider link made after creation, as relation fields require.
		setSipProvider( sipProvider);
	}

	/**
	 * Passes the where clause and arguments straight to the container select and returns its
	 * result unchanged.
	 */
	public Collection<?> ejbHomeExecuteQL(String whereClause, Object[] args) throws FinderException
	{
		return ejbSelectSATSearch( whereClause, args);
	}

	public abstract Collection<?> ejbSelectSATSearch(String whereClause, Object[] args) throws FinderException;

}
