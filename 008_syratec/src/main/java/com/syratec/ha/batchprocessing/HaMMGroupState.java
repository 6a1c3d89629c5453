package com.syratec.ha.batchprocessing;

import java.io.Serializable;
import java.util.List;

/**
 * Switchover event of a maintenance (MM) group, sent by the group's primary host to the batch
 * services, where the monitor of the group takes it as an event of its state machine.
 */
public class HaMMGroupState implements Serializable {

	/**
	 * Sent between hosts; changing the fields breaks reading events from hosts on the other form.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The switchover events; the names match events of the group monitor.
	 */
	public enum Event {
		SW_READY,
		SW_STARTED,
		SW_CANCELED,
		SW_COMPLETED
	}

	/**
	 * Matched by name against the group monitor's events.
	 */
	public final Event event;
	/** messages (errors) of the maintenance manager at the moment of the event */
	private final List<String> errors;
	/** when the next switchover event is due, milliseconds since the epoch */
	public final long nextEventTime;
	private final Long groupId;

	public HaMMGroupState(Event event, List<String> errors, long nextEventTime, Long groupId) {
		this.event = event;
		// The list is kept as given, not copied.
		this.errors = errors;
		this.nextEventTime = nextEventTime;
		this.groupId = groupId;
	}

	public Long getGroupId() {
		return groupId;
	}

	public List<String> getErrors() {
		return errors;
	}

	@Override
	public String toString() {
		return "HaMMGroupState[event=" + event + ", groupId=" + groupId + ", nextEventTime=" + nextEventTime
				+ ", errors=" + errors + "]";
	}
}
