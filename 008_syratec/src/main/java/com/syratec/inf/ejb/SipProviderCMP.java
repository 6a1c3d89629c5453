/*
 * Gives the SIP provider entity its container lifecycle callbacks and converts it to and from a
 * SipProviderValue. getSipProviderValue copies the stored fields, the codec profile and both
 * pattern collections into a new value. setSipProviderValue writes the scalar fields and the codec
 * profile back. It then applies the value's updated, added and removed outbound and inbound
 * patterns through the add, remove and update helpers. Each helper finds its child entity by
 * primary key through LocalHomes, so a pattern value needs its id set before it can be updated or
 * removed. Most lifecycle callbacks are empty because the container does the loading and storing.
 */
package com.syratec.inf.ejb;

import com.syratec.inf.interfaces.CodecProfileLocal;
import com.syratec.inf.interfaces.CodecProfileLocalHome;
import com.syratec.inf.interfaces.SipProviderInboundPatternsLocal;
import com.syratec.inf.interfaces.SipProviderInboundPatternsLocalHome;
import com.syratec.inf.interfaces.SipProviderInboundPatternsValue;
import com.syratec.inf.interfaces.SipProviderPatternsLocal;
import com.syratec.inf.interfaces.SipProviderPatternsLocalHome;
import com.syratec.inf.interfaces.SipProviderPatternsValue;
import com.syratec.inf.interfaces.SipProviderValue;

import java.util.Iterator;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.EntityBean;
import javax.ejb.EntityContext;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;

public abstract class SipProviderCMP extends SipProviderBean implements EntityBean 
{
	/**
	 * Nothing to do after creation; relations and the other fields are set afterward through the
	 * accessors or setSipProviderValue.
	 */
	public void ejbPostCreate(
			String name)
			{
	}

	public void ejbLoad() {
	}
	
	public void ejbStore() {
	}

	public void ejbActivate() {
	}	
	/**
	 * Drops the value object last built by getSipProviderValue, so a passivated instance holds no
	 * copy of provider data.
	 */
	public void ejbPassivate() {
		SipProviderValue = null;
	}

	public void setEntityContext(EntityContext context) {
	}	
	public void unsetEntityContext() {
	}

	public void ejbRemove() throws RemoveException {

	}


	/**
	 * Creates a new outbound pattern entity from the value, writes the generated key back into the
	 * value, then links the entity to this provider.
	 */
	public void addSipProviderPatterns( SipProviderPatternsValue valueHolder) throws CreateException 
	{
		try 
		{
			valueHolder.getId();
			SipProviderPatternsLocalHome home = LocalHomes.getSipProviderPatternsHome(true);
			SipProviderPatternsLocal sipProviderPatterns = home.create(valueHolder);
			// With the key copied back, the same value holder can later be passed to
			// updateSipProviderPatterns or removeSipProviderPatterns, which look the entity up by
			// this id.
			valueHolder.setPrimaryKey((Long)sipProviderPatterns.getPrimaryKey());
			// Adding the entity to the relation collection is what ties it to this provider;
			// without this step the row would exist with no link to its provider.
			getSipProviderPatterns().add(sipProviderPatterns);		
		} 
		catch (Exception e) 
		{
			// A CreateException from the home reaches the caller as it is; any other exception,
			// such as a failed home lookup, is wrapped in EJBException.
			if (e instanceof CreateException) throw (CreateException)e;
			throw new EJBException(e);
		} 
	}

	/**
	 * Finds the pattern by the value's id, unlinks it from this provider, then deletes the entity.
	 * An id with no row throws FinderException, which is not a RemoveException, so it reaches the
	 * caller wrapped in EJBException.
	 */
	public void removeSipProviderPatterns(SipProviderPatternsValue valueHolder) throws javax.ejb.RemoveException 
	{
		try
		{
			Long sipProviderPatternsId = valueHolder.getId();
			SipProviderPatternsLocalHome home = LocalHomes.getSipProviderPatternsHome(true);
			SipProviderPatternsLocal sipProviderPatterns = home.findByPrimaryKey(sipProviderPatternsId);
			// The pattern leaves the relation collection before the entity itself is removed.
			getSipProviderPatterns().remove(sipProviderPatterns);
			sipProviderPatterns.remove();
		} 
		catch (Exception e) 
		{
			if (e instanceof RemoveException) throw (RemoveException)e;
			throw new EJBException(e);
		} 
	}

	/**
	 * Finds the pattern by the value's id and overwrites its fields from the value; it does not
	 * change which provider the pattern belongs to.
	 */
	public void updateSipProviderPatterns( SipProviderPatternsValue valueHolder) throws FinderException 
	{
		try
		{
			Long sipProviderPatternsId = valueHolder.getId();
			SipProviderPatternsLocalHome home = LocalHomes.getSipProviderPatternsHome(true);
			SipProviderPatternsLocal sipProviderPatterns = home.findByPrimaryKey(sipProviderPatternsId);
			sipProviderPatterns.setSipProviderPatternsValue( valueHolder);
		} 
		catch (Exception e) 
		{
			if (e instanceof FinderException) throw (FinderException)e;
			throw new EJBException(e);
		} 
	}

	/**
	 * Same steps as addSipProviderPatterns, but for inbound patterns and their own home.
	 */
	public void addSipProviderInboundPatterns( SipProviderInboundPatternsValue valueHolder) throws CreateException 
	{
		try 
		{
			valueHolder.getId();
			SipProviderInboundPatternsLocalHome home = LocalHomes.getSipProviderInboundPatternsHome(true);			
			SipProviderInboundPatternsLocal sipProviderInboundPatterns = home.create(valueHolder);
			valueHolder.setPrimaryKey((Long)sipProviderInboundPatterns.getPrimaryKey());
			getSipProviderInboundPatterns().add(sipProviderInboundPatterns);		
		} 
		catch (Exception e) 
		{
			if (e instanceof CreateException) throw (CreateException)e;
			throw new EJBException(e);
		} 
	}

	/**
	 * Inbound counterpart of removeSipProviderPatterns: unlink first, then delete; lookup failures
	 * reach the caller as EJBException.
	 */
	public void removeSipProviderInboundPatterns(SipProviderInboundPatternsValue valueHolder) throws javax.ejb.RemoveException 
	{
		try
		{
			Long sipProviderInboundPatternsId = valueHolder.getId();
			SipProviderInboundPatternsLocalHome home = LocalHomes.getSipProviderInboundPatternsHome(true);
			SipProviderInboundPatternsLocal sipProviderInboundPatterns = home.findByPrimaryKey(sipProviderInboundPatternsId);
			getSipProviderInboundPatterns().remove(sipProviderInboundPatterns);
			sipProviderInboundPatterns.remove();
		} 
		catch (Exception e) 
		{
			if (e instanceof RemoveException) throw (RemoveException)e;
			throw new EJBException(e);
		} 
	}

	/**
	 * Inbound counterpart of updateSipProviderPatterns; a missing id reaches the caller as
	 * FinderException.
	 */
	public void updateSipProviderInboundPatterns( SipProviderInboundPatternsValue valueHolder) throws FinderException 
	{
		try
		{
			Long sipProviderInboundPatternsId = valueHolder.getId();
			SipProviderInboundPatternsLocalHome home = LocalHomes.getSipProviderInboundPatternsHome(true);			
			SipProviderInboundPatternsLocal sipProviderInboundPatterns = home.findByPrimaryKey(sipProviderInboundPatternsId);
			sipProviderInboundPatterns.setSipProviderInboundPatternsValue( valueHolder);
		} 
		catch (Exception e) 
		{
			if (e instanceof FinderException) throw (FinderException)e;
			throw new EJBException(e);
		} 
	}

	/**
	 * Holds the value built by the most recent getSipProviderValue call; ejbPassivate sets it back
	 * to null.
	 */
	private SipProviderValue SipProviderValue = null;

	/**
	 * Builds a new value on every call and stores it in the field above. Scalar fields are copied
	 * one for one, then the codec profile and both pattern collections. Any exception, including
	 * one from a child's value getter, reaches the caller as EJBException. Codes, groups and
	 * trunks are not filled here; ejbHomeGetAllValues adds them.
	 */
	public SipProviderValue getSipProviderValue() 
	{
		SipProviderValue = new SipProviderValue();
		try {
			SipProviderValue.setId(getId());
			SipProviderValue.setName(getName());
			SipProviderValue.setFlags(getFlags());
			SipProviderValue.setLogin(getLogin());
			SipProviderValue.setPassword(getPassword());
			SipProviderValue.setFromUser(getFromUser());
			SipProviderValue.setFromDomain(getFromDomain());
			SipProviderValue.setToDomain(getToDomain());
			SipProviderValue.setInboundDelayMs(getInboundDelayMs());
			SipProviderValue.setGrp(getGrp());
			SipProviderValue.setPingInterval(getPingInterval());
			SipProviderValue.setPingMethod(getPingMethod());
			SipProviderValue.setCps(getCps());
			SipProviderValue.setChannels(getChannels());
			SipProviderValue.setInboundAmpScript(getInboundAmpScript());
			SipProviderValue.setOutboundAmpScript(getOutboundAmpScript());
			// With no codec profile, the value's profile is left as a new SipProviderValue sets
			// it.
			if (getCodecProfile() != null) SipProviderValue.setCodecProfile(getCodecProfile().getCodecProfileValue());
			// The value's list is cleared before the loop fills it from the related entities, and
			// cleanSipProviderPatterns is called once the loop ends; the inbound patterns below
			// follow the same steps.
			SipProviderValue.clearSipProviderPatternss();
			Iterator iSipProviderPatterns = getSipProviderPatterns().iterator();
			while (iSipProviderPatterns.hasNext()) 
			{
				SipProviderValue.addSipProviderPatterns(((SipProviderPatternsLocal)iSipProviderPatterns.next()).getSipProviderPatternsValue());
			}
			SipProviderValue.cleanSipProviderPatterns();
			SipProviderValue.clearSipProviderInboundPatternss();
			Iterator iSipProviderInboundPatterns = getSipProviderInboundPatterns().iterator();
			while (iSipProviderInboundPatterns.hasNext()) 
			{
				SipProviderValue.addSipProviderInboundPatterns(((SipProviderInboundPatternsLocal)iSipProviderInboundPatterns.next()).getSipProviderInboundPatternsValue());
			}
			SipProviderValue.cleanSipProviderInboundPatterns();

		} 
		catch (Exception e) 
		{
			throw new EJBException(e);
		} 
		return SipProviderValue;
	}

	/**
	 * Writes the value's fields into this entity. The id and entityVersion are not copied, so a
	 * value cannot move the entity to another key. The child changes are then applied in a fixed
	 * order: updates, then adds, then removes, first for outbound patterns and then for inbound
	 * ones.
	 */
	public void setSipProviderValue(SipProviderValue valueHolder) 
	{
		try {
			setName(valueHolder.getName());
			setFlags(valueHolder.getFlags());
			setLogin(valueHolder.getLogin());
			setPassword(valueHolder.getPassword());
			setFromUser(valueHolder.getFromUser());
			setFromDomain(valueHolder.getFromDomain());
			setToDomain(valueHolder.getToDomain());
			setInboundDelayMs(valueHolder.getInboundDelayMs());
			setGrp(valueHolder.getGrp());
			setPingInterval(valueHolder.getPingInterval());
			setPingMethod(valueHolder.getPingMethod());
			setCps(valueHolder.getCps());
			setChannels(valueHolder.getChannels());
			setInboundAmpScript(valueHolder.getInboundAmpScript());
			setOutboundAmpScript(valueHolder.getOutboundAmpScript());
			// The codec profile is looked up by the id in the value, so it must already exist; an
			// unknown id throws FinderException, which the catch below wraps. A null profile in
			// the value clears the relation.
			if (valueHolder.getCodecProfile() != null) {
				Long codecProfileId = valueHolder.getCodecProfile().getId();
				CodecProfileLocalHome home = LocalHomes.getCodecProfileHome(true);
				CodecProfileLocal codecProfile = home.findByPrimaryKey(codecProfileId);
				setCodecProfile( codecProfile);
			}
			else 
			{
				setCodecProfile(null);
			}
			
			// Updates use the ids already held in each value. Values in the added list get their
			// keys from addSipProviderPatterns, and values in the removed list must already carry
			// an id.
			Iterator iSipProviderPatterns = valueHolder.getUpdatedSipProviderPatternss().iterator();
			while (iSipProviderPatterns.hasNext()) 
			{
				SipProviderPatternsValue o = (SipProviderPatternsValue) iSipProviderPatterns.next();
				updateSipProviderPatterns(o);
			}
			iSipProviderPatterns = valueHolder.getAddedSipProviderPatternss().iterator();
			while (iSipProviderPatterns.hasNext()) 
			{
				SipProviderPatternsValue o = (SipProviderPatternsValue) iSipProviderPatterns.next();
				addSipProviderPatterns(o);
			}
			iSipProviderPatterns = valueHolder.getRemovedSipProviderPatternss().iterator();
			while (iSipProviderPatterns.hasNext()) 
			{
				SipProviderPatternsValue o = (SipProviderPatternsValue) iSipProviderPatterns.next();
				removeSipProviderPatterns(o);

			}
			Iterator iSipProviderInboundPatterns = valueHolder.getUpdatedSipProviderInboundPatternss().iterator();
			while (iSipProviderInboundPatterns.hasNext()) 
			{
				SipProviderInboundPatternsValue o = (SipProviderInboundPatternsValue) iSipProviderInboundPatterns.next();
				updateSipProviderInboundPatterns(o);
			}
			iSipProviderInboundPatterns = valueHolder.getAddedSipProviderInboundPatternss().iterator();
			while (iSipProviderInboundPatterns.hasNext()) 
			{
				SipProviderInboundPatternsValue o = (SipProviderInboundPatternsValue) iSipProviderInboundPatterns.next();
				addSipProviderInboundPatterns(o);
			}
			iSipProviderInboundPatterns = valueHolder.getRemovedSipProviderInboundPatternss().iterator();
			while (iSipProviderInboundPatterns.hasNext()) 
			{
				SipProviderInboundPatternsValue o = (SipProviderInboundPatternsValue) iSipProviderInboundPatterns.next();
				removeSipProviderInboundPatterns(o);

			}
		} 
		catch (Exception e) 
		{
			// Every failure, including the checked Create, Finder and Remove exceptions rethrown
			// by the helpers, reaches the caller as an unchecked EJBException.
			throw new EJBException(e);
		} 
	}

	/**
	 * Re-declares the persistent field accessors from SipProviderBean; the container still
	 * supplies their implementations.
	 */
	public abstract Long getId();
	public abstract void setId(Long value);
	public abstract String getEntityVersion();
	public abstract void setEntityVersion(String value);
	public abstract String getName();
	public abstract void setName(String value);
	public abstract long getFlags();
	public abstract void setFlags(long value);
	public abstract String getLogin();
	public abstract void setLogin(String value);
	public abstract String getPassword();
	public abstract void setPassword(String value);
	public abstract String getFromUser();
	public abstract void setFromUser(String value);
	public abstract String getFromDomain();
	public abstract void setFromDomain(String value);
	public abstract String getToDomain();
	public abstract void setToDomain(String value); 

	public abstract Long getInboundDelayMs();
	public abstract void setInboundDelayMs(Long value);

	public abstract String getGrp();
	public abstract void setGrp(String value);

	public abstract int getPingInterval();
	public abstract void setPingInterval(int i);

	public abstract String getPingMethod();
	public abstract void setPingMethod(String s);

	public abstract float getCps();
	public abstract void setCps(float f);

	public abstract int getChannels();
	public abstract void setChannels(int i);

	public abstract String getInboundAmpScript();
	public abstract void setInboundAmpScript(String s);

	public abstract String getOutboundAmpScript();
	public abstract void setOutboundAmpScript(String s);
}
