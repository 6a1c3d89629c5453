/*
 * Why a leg disconnected: a DialResult plus a third-party flag. Static factories return shared
 * instances for common results. dialResult always builds a new instance, and acdTransferFail
 * builds an ACDDiscCause recording NO_ANSWER with the transfer result. The base reports a null
 * transfer result.
 */
package com.syratec.cc.app.data;

import com.syratec.cc.acd.TransferResult;
import com.syratec.cc.app.interfaces.ACDTransferResult;
import com.syratec.cc.interfaces.DialResult;

public class DiscCause implements ACDTransferResult {
	private final DialResult dialResult;
	private final boolean is3rdParty;
	
	public DiscCause(DialResult cause, boolean is3rdParty) {
		this.dialResult = cause; 
		this.is3rdParty = is3rdParty;
	}
	
	public DiscCause(DialResult cause) {
		this(cause, false);
	}
	
	public DialResult getDialResult() { return dialResult; }
	public boolean is3rdParty() { return is3rdParty; }
	
	/**
	 * Fields are final and these are created once, so each factory call returns the same instance,
	 * always with is3rdParty false.
	 */
	private static final DiscCause dialError = new DiscCause(DialResult.DIAL_ERROR);
	private static final DiscCause normal = new DiscCause(DialResult.CONNECT);
	private static final DiscCause hangup = new DiscCause(DialResult.HANGUP);
	private static final DiscCause noAnswer = new DiscCause(DialResult.NO_ANSWER);
	private static final DiscCause busy = new DiscCause(DialResult.BUSY);
	
	public static DiscCause dialError() { return dialError; }
	public static DiscCause normal() { return normal; }
	public static DiscCause hangUp() { return hangup; }
	public static DiscCause noAnswer() { return noAnswer; }
	public static DiscCause busy() { return busy; }

	/**
	 * Builds a new instance even for results that have a shared one, with is3rdParty false.
	 */
	public static DiscCause dialResult(DialResult dialResult) { return new DiscCause(dialResult); }
	/**
	 * A failed ACD transfer is recorded as a NO_ANSWER dial result alongside the transfer result.
	 */
	public static DiscCause acdTransferFail(TransferResult result) { return new ACDDiscCause(DialResult.NO_ANSWER, result); }

	@Override
	public TransferResult getTransferResult() { return null; }

	
	@Override
	public String toString() {
		// The label reads "DialCause" even though the field is the dial result.
		return "DialCause:"+dialResult+", is3rdParty:"+is3rdParty;
	}
}
