/*
 * Roles a participant can hold during a call.
 */
package com.syratec.nice.cti;

public enum CtiParticipantRole {

	IDLE,
	CONNECTED,
	TRANSFER_ORIGINATOR,
	HELD,
	CONSULTANT,
	CONFERENCE_ORIGINATOR,
	CONFERENCE_GENERIC,
	DISCONNECTED

}
