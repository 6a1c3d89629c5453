/*
 * Extends NamedValue with per-provider SIP data: a map from SIP response code to dial event, and
 * insertion-ordered, duplicate-free sets of group names and inbound trunk names. The getters hand
 * out the live sets, so changes made through them alter this object.
 */
package com.syratec.inf.interfaces;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;

public abstract class SipProviderValueBase extends NamedValue {

	protected Map<Integer, Integer> sipCodesToDialEvent = new HashMap<Integer, Integer>(); 
	protected Collection<String> groups = new LinkedHashSet<String>();
	protected Collection<String> inboundTrunks = new LinkedHashSet<String>();
	
	/**
	 * Yields null when no dial event was stored for the given code.
	 */
	public Integer getDialEventForSipCode(int sipCode) {
		return this.sipCodesToDialEvent.get(sipCode);
	}
	
	public void setDialEventForSipCode(int sipCode, int dialEvent){
		this.sipCodesToDialEvent.put(sipCode, dialEvent);
	}
	
	public Collection<String> getGroups(){
		return this.groups;
	}

	public void addGroup(String group){
		this.groups.add(group);
	}

	public Collection<String> getInboundTrunks(){
		return this.inboundTrunks;
	}

	public void addInboundTrunk(String trunkName){
		this.inboundTrunks.add(trunkName);
	}
}
