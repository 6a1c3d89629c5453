package com.syratec.cc.interfaces;

public class StateUpdateUtil {
	
	/**
     * Determines whether the current agent state allows making manual calls while graceful mode is on.
     */
	public static boolean doesGracefulModeAllowManualCalls(StateUpdate stateUpdate) {
		// Blocks manual calls only when graceful mode is on and the current state is ready for
		// calls. A null current state always allows them.
		return !(stateUpdate.isGracefulModeOn() 
				&& null != stateUpdate.getCurrentState() 
				&& stateUpdate.getCurrentState().isReadyForCalls());
	}
}
