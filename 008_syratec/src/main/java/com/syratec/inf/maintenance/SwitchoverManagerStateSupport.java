/*
 * Base for switchover states that keeps a message list exposed read-only and does nothing on
 * enter. By default it stays in the same state for any event, and it logs a warning for every
 * event except self-down requests and resource releases.
 */
package com.syratec.inf.maintenance;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class SwitchoverManagerStateSupport implements SwitchoverManagerState {
	protected final static Logger log = LoggerFactory.getLogger(SwitchoverManagerState.class);

	private final LinkedList<String> messages = new LinkedList<>();

	@Override
	public Collection<String> getMessages() {
		// A live read-only view, so later set or add calls show through it.
		return Collections.unmodifiableCollection(messages);
	}


	protected void setMessages(final Collection<String> messages) {
		this.messages.clear();
		this.messages.addAll(messages);
	}

	protected void addMessages(final Collection<String> messages) {
		this.messages.addAll(messages);
	}

	@Override
	public abstract String toString();

	@Override
	public void enter() {
	}

	@Override
	public SwitchoverManagerState onEvent(final SwitchoverManagerEvent evt, final Object param) {
		switch (evt) {
		case SELF_DOWN_REQ:
		case RESOURCE_RELEASED:
			return this;
		default:
			log.warn("Event not supported: " + evt);
			return this;
		}
	}
}
