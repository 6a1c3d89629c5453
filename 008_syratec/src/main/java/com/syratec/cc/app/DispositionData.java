/*
 * Holds one disposition decision: the code, the participant that set it, a timeout and the time it
 * was made. No method of the class changes these values after construction. Four shared constants
 * cover fixed codes that carry no participant. dispositionToString turns known codes into names
 * for logging and keeps unknown codes as digits.
 */
package com.syratec.cc.app;

import com.syratec.inf.cdr.interfaces.CDRParticipant;

public final class DispositionData {

	private CDRParticipant setBy;
	private Long disposition;
	private long dispTimeout;	
	private final long timeStamp;
	
	/**
	 * Built once when the class loads, each with a null setBy, a timeout of -1 and a timestamp
	 * taken at class initialisation; the static accessors below return these same instances every
	 * time.
	 */
	private static final DispositionData transferParticipant = new DispositionData(Long.valueOf(-24));
	private static final DispositionData forwardParticipant = new DispositionData(Long.valueOf(-31));
	private static final DispositionData forwarded = new DispositionData(Long.valueOf(-32));
	private static final DispositionData callerDisconnected = new DispositionData(Long.valueOf(-17));
	
	/**
	 * Leaves setBy null and uses -1 as the timeout when none is given.
	 */
	public DispositionData(Long disposition) {
		this(null, disposition,-1);
	}
	
	/**
	 * Boxes the int code as a Long, so for example 5 is stored as Long 5.
	 */
	public DispositionData(CDRParticipant setBy, int disposition) {
		this(setBy, Long.valueOf(disposition));		
	}
		
	public DispositionData(CDRParticipant setBy, Long disposition) {
		this(setBy, disposition,-1);		
	}
	
	/**
	 * Stamps the record with the current wall-clock time in milliseconds.
	 */
	public DispositionData(CDRParticipant setBy, Long disposition, long dispTimeout) {		
		this(setBy,disposition, dispTimeout, System.currentTimeMillis());
	}
	
	public DispositionData(CDRParticipant setBy, Long disposition, long dispTimeout, long timeStamp) {
		this.setBy = setBy;
		this.disposition = disposition;
		this.dispTimeout = dispTimeout;
		this.timeStamp = timeStamp;
	} 
	
	public static DispositionData transferParticipant() {
		return transferParticipant; 
	}
	
	public static DispositionData forwardParticipant() {
		return forwardParticipant;
	}
	
	public static DispositionData callerDisconnected() {
		return callerDisconnected;
	}
	
	public static DispositionData forwarded() {
		return forwarded;
	}
	
	public CDRParticipant getSetBy() {
		return setBy;
	}

	public Long getDisposition() {
		return disposition;
	}

	public long getDispTimeout() {
		return dispTimeout;
	}
	
	public long getTimeStamp() {
		return timeStamp;
	}
	
	public String toString() {
		return "{" + dispositionToString(disposition) + ", setBy=" + setBy + ", timeout=" + dispTimeout + "}"; 
	}
	
	/**
	 * The switch works on intValue. For example -24 gives "CALL_RESULT_TRANSFER_PARTICIPANT", an
	 * unmapped code such as 7 gives "7", and null gives "null" rather than throwing.
	 */
	public static String dispositionToString(Long disposition) {
		if (disposition == null) {
			return "null";
		}
		switch (disposition.intValue()) {
			case 0:
				return "CALL_RESULT_NO_DISPOSITION";
			case -26:
				return "CALL_RESULT_HANGUP";
			case -4:
				return "CALL_RESULT_RNA";
			case -3:
				return "CALL_RESULT_BUSY";
			case -5:
				return "CALL_RESULT_ABANDON";
			case -23:
				return "CALL_RESULT_TRANSFERRED";
			case -17:
				return "CALL_RESULT_CALLER_DISCONNECTED";
			case -20:
				return "CALL_RESULT_SENT_TO_VOICEMAIL";
			case -21:
				return "CALL_RESULT_OPERATOR_INTERCEPT";
			case -32:
				return "CALL_RESULT_FORWARDED";
			case -31:
				return "CALL_RESULT_FORWARD_PARTICIPANT";
			case -33:
				return "CALL_RESULT_INTERNAL_CALL";
			case -24:
				return "CALL_RESULT_TRANSFER_PARTICIPANT";
			default:
				return disposition.toString();
		}
	}
}
