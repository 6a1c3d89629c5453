package com.syratec.messaging.publisher;

import java.util.Map;

/**
 * The transport under {@link IMessagePublisher}: hands a serialized message to the bus. The
 * implementation is found with {@link java.util.ServiceLoader} (a
 * {@code META-INF/services/com.syratec.messaging.publisher.MessageSender} entry), e.g. a Kafka
 * producer configured from {@link #configure}.
 */
public interface MessageSender extends AutoCloseable {

	/** Called once before the first send, with the system properties starting with {@code vcc.messaging.}. */
	void configure(Map<String, String> properties) throws Exception;

	/**
	 * @param topic resolved topic name
	 * @param key resolved partition key, or null
	 * @param payload the message as JSON
	 */
	void send(String topic, String key, String payload) throws Exception;

	/**
	 * Narrows close() to throw no checked exception, so a sender can be closed in
	 * try-with-resources without handling Exception.
	 */
	@Override
	void close();
}
