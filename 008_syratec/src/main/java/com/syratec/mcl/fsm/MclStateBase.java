/*
 * Marker type for states, letting MclFsm's state waiter carry any state.
 */
package com.syratec.mcl.fsm;

public interface MclStateBase {
}
