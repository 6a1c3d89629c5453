/*
 * Builds one skill queue interval from call events and reads it back as a WFM record. The settings
 * come from a dynamic proxy that answers only the organization code. The options set a
 * speed-of-answer threshold of 20000 ms, and every call goes to queue 7, named Sales. getValue
 * hands back the collected intervals and removes them, so a second read is empty.
 */
package com.syratec.inf.wfm.verint.value;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syratec.inf.stats.CampaignStatsOptions;
import com.syratec.inf.wfm.interfaces.Settings;

import java.lang.reflect.Proxy;
import java.time.ZoneId;
import java.util.Collection;
import java.util.List;

import org.junit.jupiter.api.Test;

class InboundStatsValueHolderTest {

	/** Settings of organization "ORG" that answer only the organization code. */
	private static Settings settings() {
		// The proxy returns "ORG" for getVerintCode and null for every other method.
		return (Settings) Proxy.newProxyInstance(Settings.class.getClassLoader(), new Class<?>[] { Settings.class },
				(proxy, method, args) -> "getVerintCode".equals(method.getName()) ? "ORG" : null);
	}

	/**
	 * All calls share one queue, so they fall into a single group.
	 */
	private static CallValue call(int callType, long timeInQueue, boolean answered, long sessionDuration) {
		CallValue call = new CallValue();
		call.setQueueType(QueueType.SKILL);
		call.setQueueId(7L);
		call.setQueueName("Sales");
		call.setCallType(callType);
		call.setTimeInQueue(timeInQueue);
		call.setAnsweredByAgent(answered);
		call.setSessionDuration(sessionDuration);
		return call;
	}

	@Test
	void skillIntervalCountsArrivalsHandlingAndServiceLevel() {
		CampaignStatsOptions options = new CampaignStatsOptions();
		options.setSpeedOfAnswerForQueue(20000);
		InboundStatsValueHolder holder = new InboundStatsValueHolder(options, ZoneId.of("UTC"), settings(),
				QueueType.SKILL, id -> "skill" + id, null);

		// A started call of type 2 counts as an arrival.
		holder.onInboundCallStarted(call(2, 0, false, 0));
		// an outbound call is no arrival
		holder.onInboundCallStarted(call(1, 0, false, 0));
		// Answered calls with queue waits of 10000 and 30000 ms and session lengths of 90000 and
		// 30000 ms.
		holder.onInboundCall(call(2, 10000, true, 90000));
		holder.onInboundCall(call(2, 30000, true, 30000));

		Collection<InboundStatsValue> values = holder.getValue();
		assertEquals(1, values.size());
		List<String> record = holder.getRecord(values.iterator().next());
		// GROUPID, Date, Time, CALLS, VOLUMEHANDLED, AHT, ABANDONS, BACKLOG, SL, ASA, ...
		assertEquals("ORG_Sales", record.get(0));
		// Only the one type 2 start counts as an arrival, while both answered calls count as
		// handled.
		assertEquals("1", record.get(3));
		assertEquals("2", record.get(4));
		// AHT is (90000 + 30000) / 2 = 60000 ms, written as 60 seconds.
		assertEquals("60", record.get(5));
		// SL: one of the two answered calls waited within the 20000 ms threshold, which gives 50
		// percent.
		assertEquals("50", record.get(8));
		// ASA is (10000 + 30000) / 2 = 20000 ms, written as 20.
		assertEquals("20", record.get(9));
		assertEquals("ORG", record.get(12));
		// the interval is taken out
		assertTrue(holder.getValue().isEmpty());
	}

}
