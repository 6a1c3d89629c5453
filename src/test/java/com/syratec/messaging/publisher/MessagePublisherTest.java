/*
 * Feeds a publisher from MessagePublisherFactory into a Recorder that keeps each send as
 * topic|key|payload. It checks topic and key templates filled from the header, the JSON payload
 * and errors for missing values. It also checks closing and heartbeats.
 */
package com.syratec.messaging.publisher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Test;

class MessagePublisherTest {

	static class Recorder implements MessageSender {
		/**
		 * Thread-safe list and volatile flag, since heartbeat sends may come from a thread other
		 * than the test's.
		 */
		final List<String> sent = new CopyOnWriteArrayList<>();
		volatile boolean closed;

		@Override
		public void configure(Map<String, String> properties) {
		}

		@Override
		public void send(String topic, String key, String payload) {
			sent.add(topic + "|" + key + "|" + payload);
		}

		@Override
		public void close() {
			closed = true;
		}
	}

	@Test
	void resolvesTopicAndKeyFromHeader() throws Exception {
		Recorder r = new Recorder();
		IMessagePublisher p = MessagePublisherFactory.newPublisher(r);
		Map<String, String> header = new HashMap<>();
		// Each {name} in topic.name and partition.key is replaced by the header entry of that
		// name: cal, call and 7 give the topic cal_call_7, and callId gives the key c1.
		header.put("topic.name", "{partner}_{type}_{domainId}");
		header.put("partition.key", "{callId}");
		header.put("partner", "cal");
		header.put("type", "call");
		header.put("domainId", "7");
		header.put("callId", "c1");
		// LinkedHashMap keeps Id before Payload in the JSON, and the null value is written as
		// null.
		Map<String, Object> msg = new LinkedHashMap<>();
		msg.put("Id", 1);
		msg.put("Payload", null);
		p.publish(header, msg);
		assertEquals("cal_call_7|c1|{\"Id\":1,\"Payload\":null}", r.sent.get(0));

		// Without callId the key template cannot be filled, and an empty header has no topic
		// template; both throw IllegalArgumentException.
		header.remove("callId");
		assertThrows(IllegalArgumentException.class, () -> p.publish(header, msg));
		assertThrows(IllegalArgumentException.class, () -> p.publish(Collections.emptyMap(), msg));

		p.close();
		assertTrue(r.closed);
		// close also closes the sender, and a publish afterwards throws IllegalStateException.
		assertThrows(IllegalStateException.class, () -> p.publish(header, msg));
	}

	@Test
	void sendsHeartbeats() throws Exception {
		Recorder r = new Recorder();
		IMessagePublisher p = MessagePublisherFactory.newPublisher(r);
		IPublisherHeartbeatProvider hb = new IPublisherHeartbeatProvider() {
			public Map<String, Object> getHeartbeatMessage() { return Collections.singletonMap("x", 1); }
			public long getInterval() { return 10; }
			public String getTopicPrefix() { return "cal"; }
		};
		p.registerHeartbeatProvider(hb);
		// The same provider is registered twice; the test waits for up to two sends but checks
		// only the first.
		p.registerHeartbeatProvider(hb);
		for (int i = 0; i < 100 && r.sent.size() < 2; i++)
			Thread.sleep(10);
		// A heartbeat goes to the provider's prefix plus _heartbeat, with a null key.
		assertEquals("cal_heartbeat|null|{\"x\":1}", r.sent.get(0));
		p.close();
	}
}
