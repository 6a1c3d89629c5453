/*
 * Immutable settings in which isCorrect demands an auth profile only when enabled. NULL_INSTANCE,
 * disabled with no profile, therefore counts as correct.
 */
package com.syratec.cc.interfaces;

import java.io.Serializable;

import lombok.Value;

@Value
public class SalesforceGatewaySettings implements Serializable{
	
	private final boolean enabled;
	
	private final Long authProfileId;

	public static final SalesforceGatewaySettings NULL_INSTANCE = new SalesforceGatewaySettings(false, null);
	
	public boolean isCorrect() {
		return !enabled || authProfileId!=null;
	}

}
