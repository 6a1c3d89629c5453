/*
 * Declares a named service that looks up a SipProviderValue by provider id and lists groups. It
 * also runs a provider's inbound and outbound processing, reporting an unknown id or a processing
 * failure as checked exceptions. isOutboundAmpProcessingPossible lets callers test before calling
 * the outbound method.
 */
package com.syratec.telecom.sipproviders;

import com.syratec.inf.interfaces.SipProviderValue;
import com.google.common.collect.Multimap;

import java.util.Collection;
import java.util.Map;

public interface SipProviderStorage {
	
	public static final String SERVICE_NAME = "SipProviderStorage";
    
    SipProviderValue getValue(String sipProviderId);
    
    Collection<String> getGroupList();

    Map<String, String> doInboundAmpProcessing(String sipProviderId, 
    	String sipMessageText) throws SipProviderNotFoundException, AmpException;
			
	boolean isOutboundAmpProcessingPossible(String sipProviderId);

	Multimap<String, String> doOutboundAmpProcessing(String sipProviderId, 
		Map<String, String> cavs) throws SipProviderNotFoundException, AmpException;
	
}
