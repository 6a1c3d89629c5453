/*
 * Tracks who is in a conference: the owner address, an optional paired address, and a map from leg
 * ID to participant. When a participant connects, addedToConference and connectedWith
 * notifications go to the paired address and to every other participant's address. Removing a
 * participant sends leftConference and disconnectedFrom. isConference turns on at the first
 * connect and off when the participant count falls to a threshold that depends on whether a paired
 * address remains.
 */
package com.syratec.cc.app.data;

import com.syratec.cc.app.addr.AppAddr;
import com.syratec.cc.app.interfaces.AppLogLeg;
import com.syratec.inf.cdr.interfaces.SegmentEvent;

import java.util.HashMap;
import java.util.Map;

/**
 * Conference context object contains all statuses
 * about all parties participating in conference call:
 * - main agent address (address initiating conference)
 * - paired addresses (all parties that might be connected to conference or may be NOT connected)
 */
public class ConferenceContext {
	/**
	 * Putting an existing leg ID replaces the earlier participant without sending it any leave
	 * notification.
	 */
	private Map<String /*legID*/, ConferenceParticipant> confLegs = new HashMap<String, ConferenceParticipant>();
	private AppAddr addr = null;
	private AppAddr pairedAddr = null;
	private boolean isConference = false;
	private boolean isSecure = false;
	
	public ConferenceContext(AppAddr addr, AppAddr pairedAddr, boolean isSecure) {
		this(addr, pairedAddr);
		// isSecure is only stored and reported back.
		this.isSecure = isSecure;
	}
	
	public ConferenceContext(AppAddr addr, AppAddr pairedAddr) {
		this.addr = addr;
		this.pairedAddr = pairedAddr;
	}
	
	public boolean isSecure() { return isSecure; }

	/**
	 * Removes the old owner's leg and swaps the owner address without sending any notification;
	 * pairedAddr is left unchanged.
	 */
	public void ownerChanged(String legId, AppAddr newAddr) {
		confLegs.remove(legId);
		addr = newAddr;
	}
	
	public void updateConnectedParticipant(AppLogLeg logLeg, AppConnect conn) {
		// Unknown leg IDs are ignored. If the leg was already connected, its old address is
		// announced as leaving first. The new connect is then stored before announcing, so the
		// loop in connectParticipant meets the new address in the map and skips it by identity.
		ConferenceParticipant confData = confLegs.get(logLeg.getLegID());
		
		if (confData == null)
			return;
		
		if (confData.isConnected()) {
			disconnectParticipant(confData.getPairedAddr());
		}
		
		confData.setState(ConferenceParticipant.State.CONNECTED);
		confData.setPairedConnect(conn);
		
		connectParticipant(conn.getAddr());
	}
	
	public void addNonConnectedParticipant(AppLogLeg logLeg) {
		confLegs.put(logLeg.getLegID(), new ConferenceParticipant(logLeg, ConferenceParticipant.State.NON_CONNECTED));
	}
	
	public void addConnectedParticipant(AppLogLeg logLeg, AppConnect conn) {
		// The new address is announced before it is put into the map, so existing participants are
		// notified while the newcomer is not yet listed.
		connectParticipant(conn.getAddr());
		
		confLegs.put(logLeg.getLegID(), new ConferenceParticipant(logLeg, ConferenceParticipant.State.CONNECTED, conn));
	}
	
	/**
	 * Disconnects only main leg and inform paired addr
	 */
	public void removeMainLeg() {
		// With no paired address nothing happens. Otherwise, during a conference the paired
		// address leaves and is told it disconnected from each participant that has an address.
		// The owner also leaves once at most one participant remains; for example, with 1
		// participant, 1 <= 1 ends the conference. pairedAddr is cleared in every case, so later
		// connects skip it.
		if (pairedAddr == null)
			return;
		
		if (isConference) {
			pairedAddr.leftConference();

			for(ConferenceParticipant confParticipant: confLegs.values()) {
				AppAddr confAddr = confParticipant.getPairedAddr();
				if (confAddr != null) {
					pairedAddr.disconnectedFrom(confAddr, SegmentEvent.DISCONNECTED);
				}
			}
			
			if (getCountParticipants() <= 1){
				addr.leftConference();
				isConference = false;
			}
		}		
		pairedAddr = null;
	}
	
	private void connectParticipant(AppAddr confAddr) {
		// The first connection starts the conference, so the owner and paired address get
		// addedToConference only once. Later connects only add the new address and announce it,
		// and the new address is not told about existing members.
		if (!isConference) {
			addr.addedToConference();
			//now we have main leg in Conference
			if (pairedAddr != null)
				pairedAddr.addedToConference();
			
			isConference = true;
		}
		
		confAddr.addedToConference();
		if (pairedAddr != null)
			pairedAddr.connectedWith(confAddr, SegmentEvent.CONFERENCE);
		
		for(ConferenceParticipant confData: confLegs.values()) {
			AppAddr partAddr = confData.getPairedAddr();
			if ((partAddr != null) && (partAddr != confAddr))
				partAddr.connectedWith(confAddr, SegmentEvent.CONFERENCE);
		}
	}


	/**
	 * The leaving address may still be in confLegs when this runs; the loop skips it so it is not
	 * told it left itself. removeParticipant removes it first.
	 */
	private void disconnectParticipant(AppAddr discAddr) {
		// Participants still in NON_CONNECTED state have no paired connect, so getPairedAddr
		// returns null and they are skipped.
		discAddr.leftConference();
		if (pairedAddr != null) {
			pairedAddr.disconnectedFrom(discAddr, SegmentEvent.DISCONNECTED);
		}

		for(ConferenceParticipant confParticipant:  confLegs.values()) {
			AppAddr confAddr = confParticipant.getPairedAddr();
			if ((confAddr != null) && (confAddr != discAddr)) {
				confAddr.disconnectedFrom(discAddr, SegmentEvent.DISCONNECTED);
			}
		}
	}
	
	public ConferenceParticipant[] getParticipants() { 
		// The array is a snapshot sized to the map, with HashMap iteration order.
		ConferenceParticipant[] participants = new ConferenceParticipant[confLegs.size()];
		return confLegs.values().toArray(participants); 
	}
	

	public int getCountParticipants() {
		return confLegs.size();
	}
	
	public AppAddr getPairedAddr() { return pairedAddr; }

	public void removeParticipant(String legID) {
		ConferenceParticipant discParticipant = confLegs.remove(legID);
		// With a paired address the conference ends only when the map is empty (threshold 0);
		// without one it ends at one remaining entry. For example, with no paired address and two
		// participants, removing one leaves 1 <= 1, so the owner leaves. This runs before the null
		// check, so even an unknown leg ID can end the conference.
		int numConfPart = (pairedAddr != null ? 0 : 1);
		if (getCountParticipants() <= numConfPart && isConference) {
			addr.leftConference();
			if (pairedAddr != null)
				pairedAddr.leftConference();
			isConference = false;
		}
		
		if (discParticipant == null)
			return;

		
		AppAddr discAddr = discParticipant.getPairedAddr();
		
		// Only connected participants with an address trigger leave notifications; non-connected
		// ones are just dropped from the map.
		if (discAddr != null && discParticipant.isConnected()) 
			disconnectParticipant(discAddr);
	}

	public ConferenceParticipant getParticipant(String legID) {
		return confLegs.get(legID);
	}
}
