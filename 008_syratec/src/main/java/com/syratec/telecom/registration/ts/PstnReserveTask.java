/*
 * Reserves a PSTN channel from a billing group through the core operations and returns the
 * reserved channel id.
 */
package com.syratec.telecom.registration.ts;

import com.syratec.telecom.registration.interfaces.ChannelOperations;

class PstnReserveTask implements ReserveTask {
	public PstnReserveTask(String billingGroup) {
		this.billingGroup = billingGroup;
	}
	@Override
	public Long reserveChannel(ChannelOperations requestor) {
		return requestor.reservePstnChannel(billingGroup);
	}

	private final String billingGroup;
}
