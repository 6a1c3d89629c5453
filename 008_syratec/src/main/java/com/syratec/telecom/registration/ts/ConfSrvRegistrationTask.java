/*
 * Links one conference service to one conference channel. start and stop add or remove the pair in
 * the channel registry under getRegId(). doRegister and doUnregister send CONF_SRV_REGID and the
 * channel's register id to the remote operations. A lost connection deletes the service's
 * conferences.
 */
package com.syratec.telecom.registration.ts;

import com.syratec.telecom.ConferenceChannel;
import com.syratec.telecom.interfaces.ConferenceService;
import com.syratec.telecom.registration.interfaces.ChannelOperations;
import com.syratec.telecom.registration.interfaces.channels.TsChannelRegistry;

public class ConfSrvRegistrationTask extends RegistrationTask {
	static final long CONF_SRV_REGID = 5000000L;	  

	public ConfSrvRegistrationTask(ConferenceService srv,ConferenceChannel channel) {
		super(channel);
		this.confSrv = srv;
		this.channel = channel;
	}
	
	public void start(TsChannelRegistry registry, ChannelOperations performer) {
		registry.addConfSrv(getRegId(), confSrv, channel);
	}
	
	public void stop(TsChannelRegistry registry, ChannelOperations performer) {
		registry.removeConfSrv(getRegId(), channel);
	}
	
	public void doRegister(ChannelOperations performer) throws Exception {
		performer.addConferenceService( CONF_SRV_REGID, channel.getRegisterId() );
	}

	public void doUnregister(ChannelOperations performer) throws Exception {
		performer.removeConferenceService(CONF_SRV_REGID, channel.getRegisterId());
	}

	/**
	 * Clears the service's conferences locally and makes no registry or remote call.
	 */
	public void processConnectionLost() {
		 confSrv.deleteConferences();
	}

	@Override
	public String toString() {
		return super.toString() + " - Conference service " + confSrv;
	}
	
	private final ConferenceService confSrv;
	private final ConferenceChannel channel;

	/**
	 * The remote calls send the same constant that this method returns as the id offset.
	 */
	@Override
	protected long getIdOffset() {
		return CONF_SRV_REGID;
	}

}
