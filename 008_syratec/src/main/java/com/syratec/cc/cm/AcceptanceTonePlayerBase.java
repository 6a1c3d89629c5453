/*
 * Wraps one agent IVR channel for a single tone playback and fixes the cleanup order around it.
 * The constructor fetches the channel or throws. playAndRelease bridges the channel into the call
 * as a mutable leg, runs the subclass's playImpl, then stops the channel and removes the leg. It
 * releases the channel last, even when bridging or playing throws.
 */
package com.syratec.cc.cm;

import com.syratec.cc.app.AppTCall;
import com.syratec.cc.app.ChannelDuplexMode;
import com.syratec.telecom.IvrChannel;

abstract class AcceptanceTonePlayerBase {
	private final IvrChannel ivrChan;
	private final AppTCall tCall;
	private final Long userId;
	
	protected IvrChannel ivrChan() {
		return ivrChan;
	}
	
	public AcceptanceTonePlayerBase(AppTCall tCall, Long userId) throws AcceptanceToneException {
		this.tCall = tCall;
		this.userId = userId;
		this.ivrChan = getIvrChannel();
	}
	
	private IvrChannel getIvrChannel() throws AcceptanceToneException {
		IvrChannel ivr = tCall.getAgentIvrChannel(userId);
		if(ivr == null) {
			throw new AcceptanceToneException("Can't get IVR channel");
		}
		return ivr;
	}
	
	protected abstract void playImpl() throws AcceptanceToneException;

	private void play() throws AcceptanceToneException  {
		if(tCall.addLegForChannel(ivrChan, ChannelDuplexMode.MUTABLE, "acceptance tone") == null) {
			throw new AcceptanceToneException("bridge error");
		}
		try {
			playImpl();
		} finally {
			ivrChan.stop();
			tCall.removeLegForChannel(ivrChan);
		}
	}
	
	public void playAndRelease() throws AcceptanceToneException  {
		try {
			play();
		} finally {
			tCall.releaseIvrChannel(ivrChan);
		}
	}

}
