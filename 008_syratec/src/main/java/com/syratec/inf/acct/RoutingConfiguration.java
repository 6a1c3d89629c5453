/*
 * Plain holder for one routing snapshot: routing priorities, string sets keyed by Long for PSTN
 * channel settings, a string set for SIP settings, and a Long-to-Long map named by partition.
 */
package com.syratec.inf.acct;

import com.syratec.inf.acct.interfaces.RoutingPriorityValue;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

class RoutingConfiguration{
	
	/**
	 * Package-private, so code in this package may set fields directly; the setters store the
	 * given collections without copying, and nothing here checks for null.
	 */
	Collection<RoutingPriorityValue> routingPriorities;
	Map<Long,Set<String>> pstnChannelCfg;
	Set<String> sipCfg;
	Map<Long,Long> telephonyHostByPartition;
	
	public Collection<RoutingPriorityValue> getRoutingPriorities() {
		return routingPriorities;
	}
	public void setRoutingPriorities(Collection<RoutingPriorityValue> routingPriorities) {
		this.routingPriorities = routingPriorities;
	}
	public Map<Long,Set<String>> getPstnChannelCfg() {
		return pstnChannelCfg;
	}
	public void setPstnChannelCfg(Map<Long,Set<String>> pstnChannelCfg) {
		this.pstnChannelCfg = pstnChannelCfg;
	}
	public Set<String> getSipCfg() {
		return sipCfg;
	}
	public void setSipCfg(Set<String> sipCfg) {
		this.sipCfg = sipCfg;
	}
	public Map<Long,Long> getTelephonyHostByPartition() {
		return telephonyHostByPartition;
	}
	public void setTelephonyHostByPartition(
			Map<Long,Long> telephonyHostByPartition) {
		this.telephonyHostByPartition = telephonyHostByPartition;
	}
	
	

}
