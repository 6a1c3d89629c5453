/*
 * Serializable reply carrying an event name and an argument value of type T directly, with no
 * wrapping container.
 */
package com.syratec.inf.dashboard.freedom.messages;

import java.io.Serializable;

public class DashboardResponse<T> implements Serializable{
	/**
	 * Fixed version id: changing it makes previously serialized instances fail to deserialize.
	 */
	private static final long serialVersionUID = 4704677021433056807L;
	
	private String event;
	/**
	 * T is unbounded, so serialization succeeds only if the value held at runtime is itself
	 * serializable.
	 */
	private T args;
	
	public String getEvent() {
		return event;
	}
	public void setEvent(String event) {
		this.event = event;
	}
	public T getArgs() {
		return args;
	}
	public void setArgs(T args) {
		this.args = args;
	}
	
	@Override
	public String toString() {
		return "DashboardResponse [event=" + event + ", args=" + args + "]";
	}
}
