/*
 * Lets a dialing thread block until chosen dial events arrive, using one single-use latch per
 * subscribed event. Whoever calls onDialEvent, such as DialEventsProcessor, stores the latest
 * DialResult and releases the matching latch, while waitFor blocks on that latch. Every
 * subscription must include transmission end, so at least one wait is always available. Latches
 * are never reset, so once an event is released, later waits for it return at once.
 */
package com.syratec.cc.campaign.common;

import com.syratec.cc.interfaces.DialResult;
import com.google.common.base.Verify;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.jboss.logging.Logger;

public class DialEventsListener implements DialEventsProcessor.DialStatusListener {
	
	public static enum WaitingEvent {
		WAITFOR_CONNECT,
		WAITFOR_ANALYSIS,
		WAITFOR_AMTONE,
		WAITFOR_TRANSMISSIONEND
	}
	
	
	/**
	 * Translate {@link DialEventsProcessor.Status} to the {@link WaitingEvent}
	 */
	private WaitingEvent eventByStatus(final DialEventsProcessor.Status status) {		
		// Each Status has its own WaitingEvent; an unmapped Status makes Verify.verify throw
		// VerifyException, so the null return below only satisfies the compiler.
		switch (status) {
		case CONNECTED: 
			return WaitingEvent.WAITFOR_CONNECT;
		
		case ANALYSED: 
			return WaitingEvent.WAITFOR_ANALYSIS;
			
		case AM_TONE_HAPPENED: 
			return WaitingEvent.WAITFOR_AMTONE;

		case TRANSMISSION_ENDED: 
			return WaitingEvent.WAITFOR_TRANSMISSIONEND;
			
		default: 
			Verify.verify(false);
		}
		
		return null;
	}
	
	/** Listening events and latches corresponding to */
	private final Map<WaitingEvent, CountDownLatch> latches;
	
	/** Result of call */
	private DialResult result = DialResult.DIAL_ERROR;
	
	private final Logger logger;
	
	
	/**
	 * @param we list of events user wants to subscribe for
	 * @param trc corresponding logger
	 */
	public DialEventsListener(final WaitingEvent[] we, final Logger trc) {
		// An empty array or one without WAITFOR_TRANSMISSIONEND is rejected with
		// IllegalArgumentException before any latch is built.
		boolean hasWaitForEndOfTransmission = false;
		for (WaitingEvent wew : we) {
			if (wew == WaitingEvent.WAITFOR_TRANSMISSIONEND) {
				hasWaitForEndOfTransmission = true;
				break;
			}
		}
		if (!hasWaitForEndOfTransmission) {
			throw new IllegalArgumentException("WAITFOR_TRANSMISSIONEND must be waiting event, given: " + Arrays.toString(we));
		}
		latches = new EnumMap<WaitingEvent, CountDownLatch>(WaitingEvent.class);
		for (WaitingEvent ww : we) {
			// A duplicate event in the array just replaces its latch, so duplicates are harmless.
			latches.put(ww, new CountDownLatch(1));
		}
		this.logger = trc;
		if (logger.isTraceEnabled()) {
			StringBuffer sbuf = new StringBuffer("DialEventsListener: Constructed DialEventListener for events: ");
			for (WaitingEvent ev : we) {
				sbuf.append(ev.toString()).append(" ");
			}
			logger.trace(sbuf.toString());
		}
	}
	
	
	/**
	 * Transmission end is always included; connect and analysis are added only with voice
	 * detection, and AM tone only when toneTmo is also positive. For example, build(log, true, 0)
	 * gives TRANSMISSIONEND, CONNECT, ANALYSIS, while build(log, false, 30) gives TRANSMISSIONEND
	 * alone.
	 */
	public static DialEventsListener build(final Logger trc, final boolean voicedetection, final int toneTmo) {
		final ArrayList<DialEventsListener.WaitingEvent> evs = new ArrayList<DialEventsListener.WaitingEvent>();
		evs.add(DialEventsListener.WaitingEvent.WAITFOR_TRANSMISSIONEND);
		if (voicedetection) {
			evs.add(DialEventsListener.WaitingEvent.WAITFOR_CONNECT);
			evs.add(DialEventsListener.WaitingEvent.WAITFOR_ANALYSIS);
			if (toneTmo > 0) {
				evs.add(DialEventsListener.WaitingEvent.WAITFOR_AMTONE);
			}					
		}
		
		return new DialEventsListener(evs.toArray(new DialEventsListener.WaitingEvent[evs.size()]), trc);
	}
	
	
	/**
	 * The result is overwritten by every event, subscribed or not, so getDialResult reports the
	 * last one seen; unsubscribed events release nothing.
	 */
	@Override
	public void onDialEvent(DialEventsProcessor.Status status, DialResult dialResult) {
		
		// Set call result
		result = dialResult;
		
		// See which event comes
		WaitingEvent event = eventByStatus(status);
		
		// Notify 
		if (latches.get(event) != null) {
			
			if (logger.isTraceEnabled()) {
				logger.trace("DialEventsListener: Dial event arrived: " + event + "; Notifying...");
			}
			
			// Counting down a latch already at zero has no effect, so repeated events are safe.
			latches.get(event).countDown();
		}
		
	}
	
	
	/**
	 * -1 selects the unbounded wait in the overload below.
	 */
	public boolean waitFor(final WaitingEvent we) throws InterruptedException {
		return waitFor(we, -1);
	}
	
	/**
	 * The timeout is in milliseconds: 0 or more waits at most that long and returns false if it
	 * elapses, a negative value waits without limit. An unsubscribed event throws
	 * IllegalArgumentException, and interruption propagates.
	 */
	public boolean waitFor(final WaitingEvent we, final long timeout) throws InterruptedException {
		if (logger.isTraceEnabled()) {
			logger.trace("DialEventsListener: starting to wait for " + we + " for " + timeout);
		}
		
		if (latches.get(we) != null) {
			if (timeout >= 0) {
				return latches.get(we).await(timeout, TimeUnit.MILLISECONDS);
			}
			else {
				latches.get(we).await();
				return true;
			}
		}
		
		throw new IllegalArgumentException(we + " is not registered as waitable event");
	}
	

	public boolean isWaitable(WaitingEvent event) {
		return latches.containsKey(event);
	}
	
	
	/**
	 * True while at least one subscribed event has not yet arrived.
	 */
	public boolean isWaitingForAny() {
		for (CountDownLatch cdl : latches.values()) {
			if (cdl.getCount() > 0) {
				return true;
			}
		}
		
		return false;
	}
	
	
	/**
	 * Stays DIAL_ERROR until the first event arrives.
	 */
	public DialResult getDialResult() {
		return result;
	}
	
	
	@Override
	public String toString() {
		return "DialEventsListener for events: " + latches.keySet();
	}
}
