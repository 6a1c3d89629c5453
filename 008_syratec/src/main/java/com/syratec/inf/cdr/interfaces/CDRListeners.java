package com.syratec.inf.cdr.interfaces;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The listeners of a CDR logger, at most one of each type. Tasks are handed to each enabled
 * listener, which runs them on its own thread in the order they are posted.
 */
public class CDRListeners {

	private final Map<CDRListenerType, CDRListener> listeners = new ConcurrentHashMap<CDRListenerType, CDRListener>();

	/** Replaces a listener of the same type. */
	public void addListener(CDRListener listener) {
		// A null listener throws here, since getType is called on it.
		listeners.put(listener.getType(), listener);
	}

	public void removeListener(CDRListenerType type) {
		listeners.remove(type);
	}

	public CDRListener get(CDRListenerType type) {
		return listeners.get(type);
	}

	public int size() {
		return listeners.size();
	}

	public void runForAll(CDRListenerTask task) {
		// Enum order, not the order listeners were added, decides which listener gets the task
		// first.
		for (CDRListenerType type : CDRListenerType.values()) {
			CDRListener listener = listeners.get(type);
			// Enabled is checked on each call, so toggling a listener needs no re-add.
			if (listener != null && listener.isEnabled()) {
				listener.runTask(task);
			}
		}
	}

	/** Runs the task for the CDR writer only. */
	public void runForImpl(CDRListenerTask task) {
		CDRListener listener = listeners.get(CDRListenerType.CDR_IMPL);
		if (listener != null && listener.isEnabled()) {
			listener.runTask(task);
		}
	}
}
