/*
 * Lists the recorder kinds, each written to JSON as its lowercase name string, and maps
 * OTGRecordType values onto them.
 */
package com.syratec.sbcmonitor.events;

import com.fasterxml.jackson.annotation.JsonValue;
import com.syratec.verint.ris.OTGRecordType;

public enum SessionRecorderType {
	SBC("sbctg"), RIS("ris");
	
	/**
	 * Maps SIMPLE_STRING to SBC and VERINT to RIS, and returns null for any other record type. A
	 * null argument throws NullPointerException from the switch.
	 */
	public static final SessionRecorderType fromOTGRecord(OTGRecordType rt) {
        SessionRecorderType type = null;
		switch (rt) {
		case SIMPLE_STRING:
			type = SBC;
			break;
		case VERINT:
			type = RIS;
			break;
		default:
			break;
		}
		return type;
	}
	
	@JsonValue
	private final String jsonName;
	private SessionRecorderType(String jsonName) {
		this.jsonName = jsonName;
	}

}
