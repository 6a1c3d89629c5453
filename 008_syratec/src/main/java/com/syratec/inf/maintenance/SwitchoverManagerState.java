/*
 * The contract each switchover state keeps: entering it, handling one event and naming the state
 * that follows.
 */
package com.syratec.inf.maintenance;

import java.util.Collection;

public interface SwitchoverManagerState {
	void enter();

	SwitchoverManagerState onEvent(SwitchoverManagerEvent evt, Object param);

	boolean isPrimary();

	int getStage();

	public SwitchoverManagerContext context();

	public Collection<String> getMessages();
}
