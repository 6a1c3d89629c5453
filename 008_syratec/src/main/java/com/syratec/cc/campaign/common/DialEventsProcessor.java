/*
 * Turns telephony dial callbacks for one call into Status events for a single DialStatusListener,
 * each carrying the most recent DialResult. Dial results and voice analysis update that result
 * through CallUtils before notifying. Network errors and transmission end fire all four statuses,
 * so any waiter on any event is released.
 */
package com.syratec.cc.campaign.common;

import com.syratec.cc.interfaces.DialResult;
import com.syratec.cc.spi.CallUtils;
import com.syratec.telecom.AnalyzeType;
import com.syratec.telecom.CallData;
import com.syratec.telecom.ResultCause;
import com.syratec.telecom.interfaces.DialOperationListener;

import org.jboss.logging.Logger;

public class DialEventsProcessor implements DialOperationListener {

	public static interface DialStatusListener {
		
		public void onDialEvent(Status s, DialResult r);
		
	}
	
	public enum Status {
		CONNECTED,
		ANALYSED,
		AM_TONE_HAPPENED,
		TRANSMISSION_ENDED
	}
	
	
	/** Result of call */
	private DialResult result = DialResult.DIAL_ERROR;
	
	private final Logger logger;
	
	private final String logPerfix;
	
	private final DialStatusListener listener;
	
	
	/**
	 * callId is used only in the log prefix; a null listener makes every callback throw
	 * NullPointerException.
	 */
	public DialEventsProcessor(Logger logger, String callId, DialStatusListener l) {
		this.logger = logger;
		logPerfix = "[DialEventsProcessor." + callId + "] ";
		listener = l;
	}
	

	private void debug(String msg) {
		logger.debug(logPerfix + msg);
	}
	
	
	private void onEvent(Status s) {
		
		listener.onDialEvent(s, result);
	}
	
	
	/**
	 * Fired in a fixed order with the current result unchanged, which stays DIAL_ERROR if no
	 * result arrived earlier.
	 */
	private void onAllEvents() {
		onEvent(Status.CONNECTED);
		onEvent(Status.ANALYSED);
		onEvent(Status.AM_TONE_HAPPENED);
		onEvent(Status.TRANSMISSION_ENDED);
	}
	
	
	@Override
	public void onDialResult(CallData data, ResultCause cause) {
		debug("Dial result caught " + cause + " callid=" + data.getCallID());
		// The result is set before notifying, so the listener receives the new value with
		// CONNECTED.
		result = CallUtils.getResultByDialEvent(data.iVal);
		onEvent(Status.CONNECTED);
	}
	

	@Override
	public void onAnalyzeResult(AnalyzeType type, int res, String callid) {
		debug("Analyze result arrived: type=" + type + " result=" + res + " callid=" + callid);
		
		// See type of result
		switch (type) {
		// Only voice analysis changes the result; tone analysis below just signals the event.
		case VOICE:
			result = CallUtils.getResultByDialEvent(res);
			onEvent(Status.ANALYSED);
			break;
			
		case TONE:
			onEvent(Status.AM_TONE_HAPPENED);
			break;
			
		// Other analysis types are ignored and release no waiter.
		default:
			// Do nothing
		}
	}


	@Override
	public void onNetworkError() {
		debug("Network error event");
		onAllEvents();
	}
	

	@Override
	public void onTransmissionEnded() {
		debug("Transmission ended event");
		onAllEvents();
	}
	

}
