/*
 * State of a consultation call: the consult leg, destination, main leg ID, disposition data and,
 * once set, the consult connect result. The consult state is replaced together with the inactive
 * call and the hold requestor. The main-leg disconnect is sent asynchronously on the given
 * executor, while the consult-leg disconnect is sent on the caller's thread.
 * ConferenceConsultContext overrides both notifications.
 */
package com.syratec.cc.app.data;

import com.syratec.cc.app.AppTCall;
import com.syratec.cc.app.DispositionData;
import com.syratec.cc.app.addr.AppAddr;
import com.syratec.cc.app.interfaces.AppLogLeg;
import com.syratec.messenger.agent.AgentMessenger;

import java.util.concurrent.Executor;

public class ConsultContext {
	public enum ConsultState {
		IDLE, PAUSED, RESUMED,  
	}
	
	/**
	 * Starts IDLE; the field is package-private, so code in this package can also set it directly.
	 */
	ConsultState state = ConsultState.IDLE;
	private final String mainLegID;
	private final AppLogLeg consultLeg;
	private final DispositionData dispData;
	private final AppAddr dstAddr;
	private AppConnect consultConn = null;
	private AppTCall.MohPlayer holdRequestor;
	private AppTCall inactiveTCall;

	public ConsultContext(AppLogLeg consultLeg, AppAddr dstAddr, String mainLegID, DispositionData dispData) {
		this.consultLeg = consultLeg;
		this.dstAddr = dstAddr;
		this.mainLegID = mainLegID;
		this.dispData = dispData;
	}
	
	public AppLogLeg getLeg() { return consultLeg; }
	
	public String getMainLegID() { return mainLegID; }
	
	public DispositionData getDispData() { return dispData; }
	
	public AppConnect getConnect() { return consultConn; }

	public void setConnect(AppConnect consultConn) {
		this.consultConn = consultConn;
	}
	
	/**
	 * All three values are replaced together, so passing null for either call or requestor clears
	 * it.
	 */
	public void setState(ConsultState state, AppTCall inactiveTCall, AppTCall.MohPlayer holdRequestor) {
		this.state= state;
		this.inactiveTCall = inactiveTCall;
		this.holdRequestor = holdRequestor;
	}

	public AppTCall getInactiveTCall() {
		return inactiveTCall;
	}

	public AppTCall.MohPlayer getHoldRequestor() {
		return holdRequestor;
	}

	public ConsultState getState() { return state; }
	public AppAddr getDstAddr() { return dstAddr; }

	/**
	 * Protected so the conference subclass can report the consult leg's own ID.
	 */
	protected String getConsultLegID() { return consultLeg.getLegID(); }
	

	public void sendMainLegDisconnected(Executor executor, final AgentMessenger messenger, final Long agentID, final boolean is3rdParty) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				// Runs later on an executor thread, using the final captured agent ID and flag.
				messenger.callDisconnected(agentID, mainLegID, is3rdParty);
			}
		});
	}
	
	public void sendConsultLegDisconnected(Executor executor, final AgentMessenger messenger, final Long agentID) {
		// Called directly on the caller's thread rather than through the executor.
		messenger.consultCallDisconnected(agentID);
	}
}
