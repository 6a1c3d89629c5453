/*
 * Mutable holder pairing an event name with a PayloadContainer of type T; both fields stay null
 * until their setters run.
 */
package com.syratec.inf.dashboard.freedom.messages;

public class DashboardMessageContainer<T> {
	private String event;
	private PayloadContainer<T> args;
	
	public String getEvent() {
		return event;
	}

	public void setEvent(String event) {
		this.event = event;
	}

	public PayloadContainer<T> getArgs() {
		return args;
	}

	public void setArgs(PayloadContainer<T> args) {
		this.args = args;
	}
	
	@Override
	public String toString() {
		// Relies on the PayloadContainer's own toString for the args text.
		return "DashboardMessageContainer [event=" + event + ", args=" + args + "]";
	}
}
