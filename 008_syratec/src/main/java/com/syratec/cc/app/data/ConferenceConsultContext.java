/*
 * Consult context used in conferences that reports both disconnects through callDisconnected on
 * the executor. The consult leg is reported with its own leg ID and is3rdParty false. The base
 * class instead calls consultCallDisconnected directly for the consult leg.
 */
package com.syratec.cc.app.data;

import com.syratec.cc.app.DispositionData;
import com.syratec.cc.app.addr.AppAddr;
import com.syratec.cc.app.interfaces.AppLogLeg;
import com.syratec.messenger.agent.AgentMessenger;

import java.util.concurrent.Executor;

public class ConferenceConsultContext extends ConsultContext {
	public ConferenceConsultContext(AppLogLeg consultLeg, AppAddr dstAddr, String mainLegID, DispositionData dispData) {
		super(consultLeg, dstAddr, mainLegID, dispData);
	}

	@Override
	public void sendMainLegDisconnected(Executor executor, final AgentMessenger messenger, final Long agentID, final boolean is3rdParty) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				// getMainLegID is read when the task runs on the executor, not when it is queued.
				messenger.callDisconnected(agentID, getMainLegID(), is3rdParty);
			}
		});
	}
	
	@Override
	public void sendConsultLegDisconnected(Executor executor, final AgentMessenger messenger, final Long agentID) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				// The consult leg is always reported as not third-party, whatever the caller's
				// context.
				messenger.callDisconnected(agentID, getConsultLegID(), false);
			}
		});
	}
}
