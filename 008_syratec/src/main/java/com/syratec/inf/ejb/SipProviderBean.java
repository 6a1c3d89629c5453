/*
 * Defines the stored fields and relations of a SIP provider entity, with the methods that create
 * it and read it in bulk. ejbHomeGetAllValues walks every provider the container returns and skips
 * those with flag bit 0 set. For each provider it keeps, it takes a fresh value object from
 * getSipProviderValue and adds that provider's SIP-code mappings, group names and inbound trunk
 * names. Those three collections are filled only here, not in the value getter itself. Creation
 * assigns an id from IdFactory and the name, and nothing else.
 */
package com.syratec.inf.ejb;

import com.syratec.inf.interfaces.CodecProfileLocal;
import com.syratec.inf.interfaces.IdFactory;
import com.syratec.inf.interfaces.SipProviderAliasesLocal;
import com.syratec.inf.interfaces.SipProviderCodesLocal;
import com.syratec.inf.interfaces.SipProviderGroupsLocal;
import com.syratec.inf.interfaces.SipProviderHostsLocal;
import com.syratec.inf.interfaces.SipProviderInboundPatternsLocal;
import com.syratec.inf.interfaces.SipProviderInboundTrunksLocal;
import com.syratec.inf.interfaces.SipProviderLocal;
import com.syratec.inf.interfaces.SipProviderPatternsLocal;
import com.syratec.inf.interfaces.SipProviderValue;
import com.syratec.inf.interfaces.SipRegistrationLocal;
import com.syratec.util.FlagsUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.ejb.CreateException;
import javax.ejb.EntityBean;
import javax.ejb.FinderException;

public abstract class SipProviderBean implements EntityBean 
{
	private static final String RCSID="$Id$";

	/**
	 * The container implements these abstract accessors and persists what they hold, so this class
	 * only declares them and has no storage of its own.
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

	/**
	 * Single-valued relation to a codec profile; it may be null, and the value getter and setter
	 * in SipProviderCMP check for that case.
	 */
	public abstract CodecProfileLocal getCodecProfile();
	public abstract void setCodecProfile( CodecProfileLocal value);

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

	/**
	 * Container-managed relation collections; adding a child entity to one of these links it to
	 * this provider, and removing it unlinks it.
	 */
	public abstract Collection<SipProviderAliasesLocal> getAliases();
	public abstract void setAliases(Collection<SipProviderAliasesLocal> value);

	public abstract Collection<SipProviderPatternsLocal> getSipProviderPatterns();
	public abstract void setSipProviderPatterns(Collection<SipProviderPatternsLocal> sipProviderPatterns);
	
	public abstract Collection<SipProviderInboundPatternsLocal> getSipProviderInboundPatterns();
	public abstract void setSipProviderInboundPatterns(Collection<SipProviderInboundPatternsLocal> sipProviderInboundPatterns);

	public abstract Collection<SipRegistrationLocal> getSipRegistrations();
	public abstract void setSipRegistrations(Collection<SipRegistrationLocal> value);
	
	public abstract Collection<SipProviderHostsLocal> getSipProviderHosts();
	public abstract void setSipProviderHosts(Collection<SipProviderHostsLocal> sipProviderHosts);

	public abstract Collection<SipProviderCodesLocal> getCodes();
	public abstract void setCodes(Collection<SipProviderCodesLocal> codes);

	public abstract Collection<SipProviderGroupsLocal> getGroups();
	public abstract void setGroups(Collection<SipProviderGroupsLocal> groups);
	
	public abstract Collection<SipProviderInboundTrunksLocal> getInboundTrunks();
	public abstract void setInboundTrunks(Collection<SipProviderInboundTrunksLocal> inboundTrunks);

	/**
	 * Implemented in SipProviderCMP, where the getter builds a value from the persistent fields
	 * and the setter writes a value back, child patterns included.
	 */
	public abstract SipProviderValue getSipProviderValue();
	public abstract void setSipProviderValue(SipProviderValue value);

	/**
	 * Container query returning every provider; ejbHomeGetAllValues filters the result.
	 */
	public abstract Collection<SipProviderLocal> ejbSelectAll() throws FinderException;

	/**
	 * Home method that returns one value per provider that passes the flag test, in the order the
	 * select returns them. An empty select gives an empty list, never null. Each value carries the
	 * fields, codec profile and patterns from getSipProviderValue plus the codes, groups and
	 * trunks added below.
	 */
	public Collection<SipProviderValue> ejbHomeGetAllValues() throws FinderException 
	{
		Collection beans = ejbSelectAll();
		Collection<SipProviderValue> results = new ArrayList<SipProviderValue>();
		for( Iterator iter = beans.iterator(); iter.hasNext();)
		{
			SipProviderLocal bean = ( SipProviderLocal) iter.next();
			// only providers whose flag bit 0 is clear are returned
			if( FlagsUtil.isNotSet( bean.getFlags(), 0) )
			{
				// getSipProviderValue builds a new object on each call, so the additions below
				// stay on the value in this result list.
				SipProviderValue value =  bean.getSipProviderValue();
				// Each code row maps a SIP response code to a dial event on the value; rows go in
				// iteration order, and what a repeated SIP code does depends on
				// setDialEventForSipCode.
				Collection codes = bean.getCodes();
				for( Iterator iterCodes = codes.iterator(); iterCodes.hasNext();)
				{
					SipProviderCodesLocal code = ( SipProviderCodesLocal) iterCodes.next();
					value.setDialEventForSipCode( code.getSipCode(), code.getDialEvent());
				}
				
				// Only the group name string is copied, not the group entity.
				Collection groups = bean.getGroups();
				for( Iterator iterGroups = groups.iterator(); iterGroups.hasNext();)
				{
					SipProviderGroupsLocal grp= ( SipProviderGroupsLocal) iterGroups.next();
					value.addGroup( grp.getGrp());
				}
				
				// Likewise only each inbound trunk's name is copied.
				Collection inboundTrunks = bean.getInboundTrunks();
				for( Iterator iterInboundTrunks = inboundTrunks.iterator(); iterInboundTrunks.hasNext();)
				{
					SipProviderInboundTrunksLocal schedTrunk = ( SipProviderInboundTrunksLocal) iterInboundTrunks.next();
					value.addInboundTrunk( schedTrunk.getName());
				}
				
				results.add( value);
			}
		}
		return results;
	}


	/**
	 * Takes the primary key from IdFactory under the "SipProvider" key and returns it to the
	 * container. Every other field keeps its container default until set later, for example
	 * through setSipProviderValue.
	 */
	public Long ejbCreate(
			String name)
			throws CreateException 
	{
		setId( IdFactory.getIdFor("SipProvider"));
		setName( name);
		return getId();
	}

	public abstract Collection<?> ejbSelectSATSearch(String whereClause, Object[] args) throws FinderException;

	/**
	 * Passes the caller's where clause and arguments to the container select and returns its
	 * result unchanged.
	 */
	public Collection<?> ejbHomeExecuteQL(String whereClause, Object[] args) throws FinderException 
	{
		return ejbSelectSATSearch( whereClause, args);
	}

}
