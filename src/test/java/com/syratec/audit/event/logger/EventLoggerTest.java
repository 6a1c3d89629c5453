/*
 * Tests EventLoggerHolder with a MessageSender that records sends: events become JSON messages, a
 * throwing callback stays inside the holder, AuditParameters can suppress events, and delete
 * drains the queue, closes the sender and disables logging. Also checks where messaging settings
 * come from and two value rules.
 */
package com.syratec.audit.event.logger;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syratec.audit.AuditParameters;
import com.syratec.audit.event.AgentGroupFullValue;
import com.syratec.messaging.publisher.MessageSender;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class EventLoggerTest {

	/**
	 * The thread-safe list and the volatile flag keep sends and the close visible even when they
	 * happen on another thread.
	 */
	static class Recorder implements MessageSender {
		final List<String> sent = new CopyOnWriteArrayList<>();
		volatile boolean closed;
		public void configure(Map<String, String> properties) { }
		public void send(String topic, String key, String payload) { sent.add(topic + "|" + key + "|" + payload); }
		public void close() { closed = true; }
	}

	/**
	 * Removes the installed logger and AuditParameters after each test so no state carries over.
	 */
	@AfterEach
	void off() {
		EventLoggerHolder.delete();
		AuditParameters.set(null);
	}

	@Test
	void publishesEventsAsJsonUntilDeleted() {
		Recorder r = new Recorder();
		EventLoggerHolder.install(3, "host1", new EventLoggerHolder.Publisher(r, "audit", null));

		EventLoggerHolder.log(l -> l.onCampaignStart(7L, 42L, User.create(5L, "admin"), "10.0.0.1"));
		EventLoggerHolder.log(l -> l.onUserGroupCreated(7L, User.create(5L, "admin"), null,
				AgentGroupFullValue.newBuilder().setId(9).setName("g").build()));
		EventLoggerHolder.log(l -> { throw new IllegalStateException("not thrown to the caller"); });

		AuditParameters params = new AuditParameters();
		params.setSendEvent(false);
		AuditParameters.set(params);
		// Of the four log calls, one throws and this one is suppressed, so exactly two messages
		// are expected below.
		EventLoggerHolder.log(l -> l.onCampaignStop(7L, 42L, null, null)); // suppressed
		AuditParameters.set(null);

		EventLoggerHolder.delete(); // drains the queue, closes the sender
		assertTrue(r.closed);
		assertEquals(2, r.sent.size());
		String first = r.sent.get(0);
		// Each message is topic, key and JSON payload joined by |; the key 7 is the first callback
		// argument, and data center 3 and host1 come from install.
		assertTrue(first.startsWith("audit|7|"), first);
		assertTrue(first.contains("\"eventType\":\"CAMPAIGN_STARTED\""), first);
		assertTrue(first.contains("\"objectId\":42") && first.contains("\"inetAddresses\":\"10.0.0.1\""), first);
		assertTrue(first.contains("\"dataCenterId\":3") && first.contains("\"hostName\":\"host1\""), first);
		assertTrue(r.sent.get(1).contains("\"objectType\":\"AgentGroup\""));

		assertFalse(EventLoggerHolder.isEnabled());
		// After delete the callback must not run at all, or the AssertionError fails the test.
		EventLoggerHolder.log(l -> { throw new AssertionError("no logger, no call"); });
	}

	@Test
	void settingsComeFromConfigOrClusterProperties() {
		Properties cluster = new Properties();
		cluster.setProperty("bootstrap.servers", "k1:9092");
		// Settings come from the Properties under cluster.properties when the direct map is empty,
		// and from the direct map when it holds the value.
		Map<String, String> settings = EventLoggerHolder.settings(Collections.emptyMap(),
				Collections.singletonMap("cluster.properties", cluster));
		assertEquals("k1:9092", settings.get("bootstrap.servers"));
		assertEquals("k2:9092", EventLoggerHolder.settings(
				Collections.singletonMap("bootstrap.servers", "k2:9092"), null).get("bootstrap.servers"));
	}

	@Test
	void agentGroupNeedsIdAndName() {
		assertThrows(IllegalStateException.class, () -> AgentGroupFullValue.newBuilder().setName("x").build());
		assertEquals(new TrustedIpList(true, Collections.emptyList()), new TrustedIpList(true, null));
	}
}
