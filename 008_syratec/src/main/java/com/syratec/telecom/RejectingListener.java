/*
 * Implements DNISListener by rejecting each incoming call with INCOMING_CALL_REJECTED and an empty
 * text, echoing the call id. Dropped-call events are only logged, and channel shutdown is ignored.
 */
package com.syratec.telecom;

import com.syratec.telecom.interfaces.DNISListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Listener is used to reject all incoming calls.
 */
public class RejectingListener implements DNISListener 
{
	private static final String RCSID = "$Id$";
	public void onCallDropped(	NetworkEvent eventObject, 
											CallData	callData )
	{
		log.info("Received call dropped event for call to DNIS {} from ANI {}", eventObject.getDNIS(), eventObject.getANI());
	}

	
	public IncomingNotificationResult onIncomingCall(	NetworkEvent	eventObject,
																CallData	callData )
	{
		return new IncomingNotificationResult(IncomingCallAck.INCOMING_CALL_REJECTED, "", callData.getCallID());
	}
	
	public void onChannelShutdown( ChannelShutdownState state )
	{
		return;
	}
	
	public String toString()
	{
		return "RejectingListener";
	}

	private static final Logger log = LoggerFactory.getLogger(RejectingListener.class);

	/**
	 * No campaign is associated with this listener, so callers get null.
	 */
	@Override
	public Long getCampaignId() {
		return null;
	}

}
