/*
 * Registration task for one PSTN channel. start adds the channel to the registry under the task's
 * id. doRegister and doUnregister ask the core to launch or stop allocation using that id, the
 * billing group and the board, and they skip the call when the id is null. When the core
 * connection is lost, the thread calls processConnectionLost, which hangs up the channel.
 */
package com.syratec.telecom.registration.ts;

import com.syratec.telecom.PstnChannel;
import com.syratec.telecom.registration.interfaces.ChannelOperations;
import com.syratec.telecom.registration.interfaces.channels.TsChannelRegistry;

class PstnRegistrationTask extends RegistrationTask {
	public PstnRegistrationTask(PstnChannel chan) {
		super(chan);
		this.channel = chan;
	}

	@Override
	public void doRegister(ChannelOperations performer) {
		Long regId = getRegId();

		if(regId == null)
			return;

		performer.launchPstnChannel(regId, channel.getBillingGroup(), channel.getBoardId());
	}

	@Override
	public void doUnregister(ChannelOperations performer) {
		Long regId = getRegId();

		if(regId == null)
			return;

		performer.stopPstnChannelAllocation(regId, channel.getBoardId());
	}

	@Override
	public void processConnectionLost() {
		channel.hangUp();
	}
	@Override
	public void start(TsChannelRegistry registry, ChannelOperations performer) {
		registry.addPstnChannel(getRegId(), channel);
	}

	@Override
	public void stop(TsChannelRegistry registry, ChannelOperations performer) {
		// performer may be null here. Remote errors are ignored, so the local removal always
		// stands.
		registry.removePstnChannel(getRegId());
		if(performer != null) {
			try {
				performer.stopPstnChannelNotification(getRegId(),channel.getBoardId());
			} catch(Exception e) {
			}
		}
	}

	@Override
	public String toString() {
		return super.toString()+" - PSTN channel "+channel;
	}	

	@Override
	protected long getIdOffset() {
		return PSTN_ID_OFFSET;
	}

	final PstnChannel channel;

	private static final long PSTN_ID_OFFSET = 1000000;

}
