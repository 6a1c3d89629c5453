/*
 * One leg's entry in a conference: the leg, its state, and an optional AppConnect whose address is
 * the participant's address. The two-argument constructor leaves the connect null, so
 * getPairedAddr and getConfCDRParticipant return null until setPairedConnect is called. State and
 * connect are set independently; ConferenceContext updates both together.
 */
package com.syratec.cc.app.data;

import com.syratec.cc.app.addr.AppAddr;
import com.syratec.cc.app.interfaces.AppLogLeg;
import com.syratec.inf.cdr.interfaces.CDRParticipant;

public class ConferenceParticipant {
	public enum State {
		CONNECTED,
		NON_CONNECTED
	}
	
	private AppLogLeg logLeg;
	private AppConnect pairedConnect;
	private State state;
	
	
	public ConferenceParticipant(AppLogLeg confLeg, State confState) {
		logLeg = confLeg;
		state = confState;
	}
	
	public ConferenceParticipant(AppLogLeg confLeg, State confState, AppConnect confConn) {
		this(confLeg, confState);
		pairedConnect = confConn;
	}
	
	public AppLogLeg getLeg() { return logLeg; }
	
	public State getState() { return state; }
	
	public boolean isConnected() { return getState() == State.CONNECTED; }
	
	public void setState(State state) { 
		this.state = state; 
	}
	
	public void setPairedConnect(AppConnect pairedConnect) {
		this.pairedConnect = pairedConnect;
	}
	
	public AppConnect getPairedConnect() { return pairedConnect; }
	
	/**
	 * The CDR participant is looked up through the connect's address at call time, not cached.
	 */
	public CDRParticipant getConfCDRParticipant() { return (pairedConnect != null) ? pairedConnect.getAddr().getCDRParticipant() : null; }
	
	public AppAddr getPairedAddr() { return (pairedConnect != null) ? pairedConnect.getAddr() : null; }

}
