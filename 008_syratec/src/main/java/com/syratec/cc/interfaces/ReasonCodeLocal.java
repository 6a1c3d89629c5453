/*
 * Declares the local entity view of a reason code in a domain: name, type, shortcut character,
 * enabled and paid-time flags, linked campaigns, and conversion to and from a light value.
 */
package com.syratec.cc.interfaces;

import com.syratec.datamodel.EntityLocal;
import com.syratec.inf.interfaces.ReasonCodeType;

import java.util.Set;

public interface ReasonCodeLocal extends EntityLocal<Long> {

	public Long getId();

	public String getName();
	
	public void setName(String name);
	
	public ReasonCodeType getType();
	
	public void setType(ReasonCodeType type);

	/**
	 * Boxed Character, so the shortcut can be null here, unlike the primitive char in the home
	 * lookup.
	 */
	public Character getShortcut();

	public void setShortcut(Character shortcut);

	public boolean getEnabled();

	public void setEnabled(boolean enabled);

	public boolean getPaidTime();

	public void setPaidTime(boolean paidTime);
	
	Long getDomainId();

	public Set<PDCampaignLocal> getPDCampaigns();	
	
	public ReasonCodeLightValue getReasonCodeLightValue();

	public void setReasonCodeLightValue(ReasonCodeLightValue reasonCodeValue);
	
}
