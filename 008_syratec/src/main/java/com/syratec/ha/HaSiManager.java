/*
 * Package-level contract for service instance assignments, keyed by SI name and status tracker
 * name, with listeners attached to them. addSi takes OperationTimes while addSiNoSync does not.
 * The remaining methods report CSI removal, active acknowledgement, readiness changes and SI
 * active or quiesced state.
 */
package com.syratec.ha;

import org.saforum.ais.amf.ReadinessState;

interface HaSiManager {
	SiAssignment addSiNoSync(SiEventListener listener, String assignedSi, String statusTrackerName);
	SiAssignment addSi(SiEventListener listener, String assignedSi, String statusTrackerName, 
			OperationTimes times);
	SiAssignment addListener(SiEventListener listener, String assignedSi, String statusTrackerName);
	
	boolean removeSi(SiEventListener listener, String assignedSi, String statusTrackerName);

	void csiRemoved(String siName, CsiAssignment assignment);

	void csiActiveAcknowledged(String siName, CsiAssignment assignment);
	
	SiAssignment getAssignment(String siName, String statusTrackerName);

	void serviceUnitReadinessStateChanged(String serviceUnitName, ReadinessState state);

	void siActive(SiProcessor siProcessor);
	void siQuiesced(SiProcessor siProcessor);

	public void stop();
}
