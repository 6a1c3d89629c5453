/*
 * Ties a time-limited FTMandate to an FTSwitch. Granting a mandate turns the switch on and
 * schedules a one-shot task that turns it off at the mandate's period end; revoking turns it off
 * at once. Each update cancels the earlier timer before scheduling a new one. Setting the switch
 * to null revokes, and setting a switch while a mandate is held reapplies its period end.
 */
package com.syratec.inf.fileTransfer.core.node;

import com.syratec.inf.fileTransfer.core.interfaces.FTSwitch;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.jboss.logging.Logger;

public class FTMandateHandler {
	private FTMandate mandate;
	private ScheduledFuture<?> periodEndTask;
	private final ScheduledExecutorService scheduledExecutorService;
	private FTSwitch theSwitch;
	private static Logger log = Logger.getLogger(FTMandateHandler.class);

	public FTMandateHandler(FTSwitch theSwitch, ScheduledExecutorService scheduledExecutorService) {
		this.scheduledExecutorService = scheduledExecutorService;
		this.theSwitch = theSwitch;
	}

	private Runnable stopper = new Runnable() {
		@Override
		public void run() {
			revokeImpl( "the mandate has ended");
		}
	};

	/**
	 * The delay is the time left in ms. E.g. a period end 5000 ms ahead schedules stopper after
	 * 5000 ms and enables the switch if it is off; an end at or before now schedules nothing and
	 * disables an enabled switch.
	 */
	public void update(long periodEnd) {
		FTSwitch lSwitch;
		synchronized (this) {
			lSwitch = getSwitch();
		}
		if (periodEndTask != null) {
			log.debug( "cancel the existing timer task");
			periodEndTask.cancel(false);
		}
		periodEndTask = null;
		long delay = periodEnd - System.currentTimeMillis();
		if (delay > 0) {
			periodEndTask = scheduledExecutorService.schedule(stopper, delay, TimeUnit.MILLISECONDS);
			log.debug ( "scheduled new timer task");
			if (lSwitch != null && lSwitch.isTransferEnabled() == false) {
				lSwitch.setTransferEnabled(true, "the mandate is granted");
			}
		} else {
			log.debug( "the scheduled time in the past so the mandate expired");
			if (lSwitch != null && lSwitch.isTransferEnabled()) {
				lSwitch.setTransferEnabled(false, "the mandate is expired");
			}
		}
	}

	/**
	 * Clears the mandate, cancels the pending end task without interrupting it, and turns the
	 * switch off with the given message whatever its state. Stopper also runs this when the period
	 * ends.
	 */
	private void revokeImpl( String message) {
		FTSwitch lSwitch;
		synchronized (this) {
			lSwitch = getSwitch();
			this.mandate = null;
		}

		if (periodEndTask != null) {
			periodEndTask.cancel(false);
			log.debug( "cancel the existing timer task");
		}
		periodEndTask = null;

		if (lSwitch != null) {
			lSwitch.setTransferEnabled(false, message);
			log.debug("turned the switch off");
		}
	}
	
	public void revoke() {
		revokeImpl( "the mandate has revoked");
	}

	private FTSwitch getSwitch() {
		return theSwitch;
	}

	/**
	 * Going from a switch to null revokes against the old switch, because the field is replaced
	 * only afterwards.
	 */
	public void setTheSwitch(FTSwitch theSwitch) {
		if (this.theSwitch != null && theSwitch == null) {
			revokeImpl( "the mandate was disabled by the parent object");
		}
		this.theSwitch = theSwitch;
		if (this.theSwitch != null && this.mandate != null) {
			update(mandate.getPeriodEnd());
		}
	}

	public FTMandate getMandate() {
		return mandate;
	}

	public void grantMandate(FTMandate mandate) {
		log.debug( "the mandate assigned: " + mandate);
		this.mandate = mandate;
		update(mandate.getPeriodEnd());
	}
}
