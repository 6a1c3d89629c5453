/*
 * One party in a CTI call: has a dn, converts to an IMM Participant, checks permissions through a
 * given checker, and carries a settable SIP call id.
 */
package com.syratec.nice.cti;

import com.syratec.nice.imm.ObjectFactory;
import com.syratec.nice.imm.Participant;

public interface CtiParticipant {

	String getDn();

	Participant toImmParticipant(ObjectFactory jaxbObjectFactory);

	boolean isAgent();

	boolean checkPermissionAvailability(CtiPermissionChecker ctiPermissionChecker, CtiPermission ctiPermission);

	void setSipCallId(String immSipCallId);

	String getSipCallId();

}
