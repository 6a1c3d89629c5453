/*
 * Local EJB view of a SIP provider. It exposes identity and version, the account and SIP header
 * settings, a codec profile, capacity and ping settings, inbound and outbound scripts, and the
 * collections of related rows: aliases, patterns, inbound patterns, registrations, hosts, codes,
 * groups and inbound trunks. Unlike most of the entity views here, it also allows the id to be
 * set.
 */
package com.syratec.inf.interfaces;

import java.util.Collection;

import javax.ejb.EJBLocalObject;

public interface SipProviderLocal extends EJBLocalObject, NamedObject {
	public Long getId();

	public void setId(Long value);

	public String getEntityVersion();

	public String getName();

	public void setName(String value);

	public long getFlags();

	public void setFlags(long value);

	public String getLogin();

	public void setLogin(String value);

	public String getPassword();

	public void setPassword(String value);

	public String getFromUser();

	public void setFromUser(String value);

	public String getFromDomain();

	public void setFromDomain(String value);

	public String getToDomain();

	public void setToDomain(String value);

	public CodecProfileLocal getCodecProfile();

	public void setCodecProfile(CodecProfileLocal value);

	/**
	 * Inbound delay is a boxed Long and can be null, unlike the primitive ping interval, cps and
	 * channel count, which always hold a value.
	 */
	public Long getInboundDelayMs();

	public void setInboundDelayMs(Long value);

	public String getGrp();

	public void setGrp(String value);

	public int getPingInterval();

	public void setPingInterval(int value);

	public String getPingMethod();

	public void setPingMethod(String value);

	public float getCps();

	public void setCps(float value);

	public int getChannels();

	public void setChannels(int value);

	public String getInboundAmpScript();

	public void setInboundAmpScript(String value);

	public String getOutboundAmpScript();

	public void setOutboundAmpScript(String value);

	/**
	 * Aliases is the only collection getter with an element type. The other collection getters and
	 * all the collection setters are raw.
	 */
	public Collection<SipProviderAliasesLocal> getAliases();

	public void setAliases(Collection value);

	public Collection getSipProviderPatterns();

	public void setSipProviderPatterns(Collection value);

	public Collection getSipProviderInboundPatterns();

	public void setSipProviderInboundPatterns(Collection value);

	public Collection getSipRegistrations();

	public void setSipRegistrations(Collection value);

	public Collection getSipProviderHosts();

	public void setSipProviderHosts(Collection value);

	public Collection getCodes();

	public void setCodes(Collection value);

	public Collection getGroups();

	public void setGroups(Collection value);

	public Collection getInboundTrunks();

	public void setInboundTrunks(Collection value);

	/**
	 * Returns the provider's data as a single SipProviderValue object.
	 */
	public SipProviderValue getSipProviderValue();
}
