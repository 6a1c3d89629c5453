package com.syratec.messaging.publisher;

import java.util.Map;

/**
 * Publishes messages to topics of the message bus.
 * <p>
 * The header says where a message goes: {@value #TOPIC_NAME} is the topic and
 * {@value #PARTITION_KEY} the key that keeps related messages in order; both may hold
 * {@code {name}} placeholders, filled from the other header entries (e.g. topic
 * {@code "{partner}_{type}_{domainId}"} with partner=cal, type=call, domainId=7 gives
 * {@code "cal_call_7"}).
 */
public interface IMessagePublisher extends AutoCloseable {

	/**
	 * Header key of the topic template; a topic that is missing or resolves to empty is rejected.
	 */
	String TOPIC_NAME = "topic.name";
	/**
	 * Header key of the partition key template; it may be absent.
	 */
	String PARTITION_KEY = "partition.key";

	/**
	 * @throws IllegalArgumentException when the header has no topic or a placeholder has no value
	 * @throws Exception when the message cannot be handed to the bus
	 */
	void publish(Map<String, String> header, Map<String, Object> message) throws Exception;

	/** Starts sending the provider's heartbeats; a provider registered twice beats once. */
	void registerHeartbeatProvider(IPublisherHeartbeatProvider provider);

	/**
	 * Stops the heartbeats of a provider registered through registerHeartbeatProvider.
	 */
	void unregisterHeartbeatProvider(IPublisherHeartbeatProvider provider);

	/** Releases this user's hold on the publisher; it must not be used afterwards. */
	@Override
	void close();
}
