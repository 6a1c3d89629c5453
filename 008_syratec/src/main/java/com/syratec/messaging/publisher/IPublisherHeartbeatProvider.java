package com.syratec.messaging.publisher;

import java.util.Map;

/**
 * Supplies the heartbeat a publisher sends on its own every {@link #getInterval()} milliseconds,
 * to the topic {@code <topic prefix>_heartbeat}.
 */
public interface IPublisherHeartbeatProvider {

	/** The heartbeat message, built afresh for each beat. */
	Map<String, Object> getHeartbeatMessage();

	/** Milliseconds between heartbeats. */
	long getInterval();

	/** Prefix of the heartbeat topic, e.g. the partner name. */
	String getTopicPrefix();
}
