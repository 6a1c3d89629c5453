/*
 * Decides, after a switchover, whether an existing call should be ended because it has run too
 * long. A listener registered in the constructor feeds switchover and resource-migration events
 * into onEvent. That moves the state from INIT to STARTED when a switchover for this domain starts
 * on the primary host, then to SWEEPING when the application resource matching appId migrates.
 * sweep gives a result only in SWEEPING, and only for calls longer than duration. stop unregisters
 * the listener and resets the state to INIT.
 */
package com.syratec.cc.cm;

import com.syratec.cc.interfaces.Call;
import com.syratec.inf.maintenance.SwitchoverContext;
import com.syratec.inf.maintenance.SwitchoverListenerHelper;
import com.syratec.inf.maintenance.SwitchoverManager;
import com.syratec.inf.maintenance.resources.ResourceType;

import org.slf4j.Logger;

/**
 * Sweeps call after Switchover, only affected telephony resources are involved
 */
public class MGRCallSweeper {

	//limit for sweeper call duration, after time elapsed  call signaled to disconnect regardless of its state
	public static final long DEFAULT_MGR_CALL_DURATION = Long.getLong("com.syratec.cc.cm.mgrSweepCallDuration", 180_000L);

	/**
	 * Compared against call.getDurationTime() in sweep, so it must be in the same unit that method
	 * returns.
	 */
	final long duration;

	enum Event{
		STARTED,
		STOP,
		AGENT_MIGRATED
	}

	enum State{
		INIT,
		STARTED,
		SWEEPING
	}

	/**
	 * Written only inside the synchronized onEvent, but read without the lock in sweep. volatile
	 * makes the latest state visible there.
	 */
	volatile State state = State.INIT;

	/**
	 * Keeps a reference to the registered listener so stop can remove that same instance from the
	 * manager.
	 */
	final Runnable finalazer;

	public void stop() {
		finalazer.run();
	}

	/**
	 * Registration happens here, so events can reach onEvent before the constructor returns.
	 */
	public  MGRCallSweeper(Long domainId, long duration, SwitchoverManager mgrManager, String appId, Logger log) {
		this.duration = duration;

		final SwitchoverListenerHelper listener = new SwitchoverListenerHelper() {

			@Override
			public void onSwitchoverStarted(SwitchoverContext ctx) {
				// Ignores switchovers for other domains and those not on the primary host.
				if (domainId.equals(ctx.getDomainId()) && ctx.isPrimaryHost()) {
					log.debug("onSwitchoverStarted" + ctx);
					onEvent(Event.STARTED);
				}
			}

			@Override
			public void onResourceMigrated(ResourceType type, Object id) {
				// Reacts only to an APPLICATION resource whose ID equals appId.
				if (ResourceType.APPLICATION.equals(type) && appId.equals(id)) {
					log.debug("onResourceMigrated");
					onEvent(Event.AGENT_MIGRATED);
				}
			}
		};

		mgrManager.addSwitchoverListener(listener);
		mgrManager.addResourceListener(listener, ResourceType.APPLICATION);

		finalazer = new Runnable() {

			@Override
			public void run() {
				mgrManager.removeResourceListener(listener);
				mgrManager.removeSwitchoverListener(listener);
				onEvent(Event.STOP);
			}
		};

	}

	synchronized void onEvent(Event event) {

		// STOP resets the state from any state and skips the transition table.
		if (event.equals(Event.STOP)) {
			state = State.INIT;
			return;
		}

		// Events that arrive out of order are dropped. For example, AGENT_MIGRATED in INIT leaves
		// the state at INIT, and SWEEPING ignores everything except STOP.
		switch (state) {
			case INIT:
				if (event.equals(Event.STARTED))
					state = State.STARTED;
				break;

			case STARTED:
				if (event.equals(Event.AGENT_MIGRATED)) {
					state = State.SWEEPING;
				}
				break;

			default:
				break;
		}
	}

	public Integer sweep(Call call) {
		if (!state.equals(MGRCallSweeper.State.SWEEPING)) {
			return null;
		}

		// With duration 180000, a call whose duration time is 180001 returns -15, and one at
		// exactly 180000 returns null.
		if (call.getDurationTime() > duration) {
			return  -15;
		}
		return null;
	}
}
