/*
 * Contract for keying listeners and handlers by id: PSTN wrappers become network listeners for
 * registration ids, channel listeners attach to core wrappers, and adding a response handler
 * returns a Long while removal goes by id.
 */
package com.syratec.telecom.registration.core;

import com.syratec.telecom.ChannelListener;
import com.syratec.telecom.NetworkListener;
import com.syratec.telecom.registration.core.clientwrappers.AsyncRspHandler;
import com.syratec.telecom.registration.core.clientwrappers.CoreWrapper;
import com.syratec.telecom.registration.core.clientwrappers.PstnChannelClientWrapper;

public interface ListenersController {

	long setNetworkListener(long regId, PstnChannelClientWrapper wrap);

	Long addRspHandler(AsyncRspHandler handler);
	
	NetworkListener removeNetworkListener(long id);
	
	AsyncRspHandler removeRspHandler(long callId);

	long addChannelListener(long id, CoreWrapper wrapper);

	ChannelListener removeChannelListener(long id, CoreWrapper wrapper);

}
