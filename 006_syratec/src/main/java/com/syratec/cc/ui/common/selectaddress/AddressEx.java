/*
 * Pairs an Address with selection context (speed-dial flag, CRM record, campaign id) and can only
 * be built through static factories. Each factory picks the Address variant and the context fields
 * that apply to it. External and speed-dial addresses keep the given campaign id; agent, skill and
 * campaign targets go through createInternal and get no context.
 */
package com.syratec.cc.ui.common.selectaddress;

import com.syratec.cc.interfaces.Address;
import com.syratec.inf.interfaces.CRMRecordValue;

import java.util.Collection;

public class AddressEx {
	
	private AddressEx(Address address, boolean speedDial, CRMRecordValue crmRecord, long campaignId) {
		this.address = address;
		isSpeedDial = speedDial;
		this.crmRecord = crmRecord;
		this.campaignId = campaignId;
	}
	
	public static AddressEx createExternal(String phone, CRMRecordValue crmRecord, long campaignId) {	
		// The object id is taken from the CRM record, so a null record gives a null id instead of
		// a NullPointerException.
		return createExternal(phone, crmRecord, crmRecord == null ? null : crmRecord.getRecordID(), campaignId);
	}
	
	public static AddressEx createExternal(String phone, CRMRecordValue crmRecord, Long objectId, long campaignId) {	
		Address address = new Address(new Address.External(phone, objectId));		
		return new AddressEx(address, false, crmRecord, campaignId);
	}
	
	/**
	 * Speed dials carry no CRM record and use the External variant without an object id.
	 */
	public static AddressEx createSpeedDial(String phone, long campaignId) {	
		Address address = new Address(new Address.External(phone));		
		return new AddressEx(address, true, null, campaignId);
	}
	
	public static AddressEx createAgent(long agentId, boolean force) {		
		Address address = new Address(new Address.Agent(agentId, force));
		return createInternal(address);
	}
	
	public static AddressEx createSkills(Collection<Long> skillIds, boolean force) {		
		Address address = new Address(new Address.Skills(skillIds, force));
		return createInternal(address);
	}
	
	public static AddressEx createCampaign(long campaignId) {		
		Address address = new Address(new Address.Campaign(campaignId));
		return createInternal(address);
	}
	
	private static AddressEx createInternal(Address address) {		
		// Every internal target gets campaignId 0, including createCampaign, whose id is kept only
		// inside the Address.
		return new AddressEx(address, false, null, 0);
	}

	public final Address address;
	public final boolean isSpeedDial;
	public final CRMRecordValue crmRecord;
	public final long campaignId;

	@Override
	public String toString() {
		return "AddressEx(address=" + this.address + ", " + "isSpeedDial=" + this.isSpeedDial + ", " + "crmRecord=" + this.crmRecord + ", " + "campaignId=" + this.campaignId + ")";
	}
}
