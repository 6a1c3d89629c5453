package com.syratec.cc.workflow.actions;

import com.syratec.cc.spi.CallCenterService;
import com.syratec.cc.workflow.Action;

import java.security.AccessControlException;

/**
 * Helper class for checking CallCenterService state.
 */
public final class CcsState {
	private CcsState() {
		/* empty */
	}

	/**
	 * Waits in steps of 500ms while the CallCenterService state check fails.
	 * Returns as soon as the check passes.
	 *
	 * @param action - action instance used as the wait monitor.
	 * @param ccs - CallCenterService instance.
	 * @throws InterruptedException if this thread have been interrupted
	 */
	public static void checkServiceState(Action action, Object ccs) throws InterruptedException {
		// Loops with no retry limit; the only ways out are a passing check or an
		// InterruptedException from wait.
		for (;;) {
			try {
				// throws AccessControlException while the service is not up
				((CallCenterService) ccs).checkServiceState();
				return;
			} catch (AccessControlException ace) {
				// wait needs the action's monitor, so the lock is held only for the 500ms pause
				// and released while waiting.
				synchronized (action) {
					((CallCenterService) ccs).getLogger().debug("Auto rule is waiting while service is up");
					// waiting on the action lets an interrupt end the loop with InterruptedException
					action.wait(500);
				}
			}
		}
	}
}
