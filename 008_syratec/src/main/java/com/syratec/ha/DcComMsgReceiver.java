package com.syratec.ha;

import com.syratec.dccom.DCComMessageListener;
import com.syratec.scc.gr.GrSccReplyMsg;

import java.io.Serializable;

/**
 * Receiver for datacenter - datacenter messages.
 */
public abstract class DcComMsgReceiver implements DCComMessageListener {
	private static final String RCSID
		= "$Id$";

	/**
	 * Method for receiving generic messages. For subclasses which are not concerned with structured messages. Should only
	 * process messages which are not handled by a subclass of DcComMsgBase.
	 *
	 * @param sourceDcName Name of the datacenter from which the message came.
	 * @param respondTo Name of the host which sent the message.
	 * @param msg The received message.
	 */
	public abstract void receive (String sourceDcName, String respondTo, Serializable msg);
	
	@Override
	public void onDCComMessage (String dataCenterName, String hostName, Serializable message) {
		// Structured messages dispatch themselves. Note that the host name goes in as respTo and
		// the datacenter name as sourceDcName.
		if (message instanceof DcComMsgBase) {
			DcComMsgBase msg = (DcComMsgBase) message;
			msg.dispatchTo (this, hostName, dataCenterName);
		} else if (message instanceof HaOperationNtfMsg) {
			HaOperationNtfMsg msg = (HaOperationNtfMsg) message;
			receiveSpecific (msg);
		} else {
			// Anything else goes to the generic handler with the datacenter name first.
			receive (dataCenterName, hostName, message);
		}
	}

	public abstract void receiveSpecific (HaOperationNtfMsg msg);
	public abstract void receiveSpecific (SuSiHaStateMsg msg);
	public abstract void receiveSpecific (MgrReplyMsg msg);
	public abstract void receiveSpecific (SuSiHaStateReq msg);
	public abstract void receiveSpecific (MgrRequestMsg msg, String respTo, String sourceDcName);
	public abstract void receiveSpecific (GrSccReplyMsg msg);
}
