/*
 * Checks that MethodMessageConsumer takes an ObjectMessage carrying InvocationParams and calls the
 * named method on its target only when the message's int type matches its own. It returns whether
 * it consumed the message.
 */
package com.syratec.messenger;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.Serializable;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.jms.ObjectMessage;

import org.junit.jupiter.api.Test;

class MethodMessageConsumerTest {

	public interface Broadcast {
		void smsAgentsChanged(boolean enabled);
	}

	public static class Recorder implements Broadcast {
		final List<Boolean> calls = new ArrayList<>();

		@Override
		public void smsAgentsChanged(boolean enabled) {
			calls.add(enabled);
		}
	}

	/** An ObjectMessage holding the payload and an int "type" property. */
	private static ObjectMessage message(int type, Serializable payload) {
		Map<String, Object> properties = new HashMap<>();
		properties.put("type", type);
		// The dynamic proxy answers only propertyExists, getIntProperty and getObject; any other
		// call throws, so the test fails if the consumer reads more of the message.
		return (ObjectMessage) Proxy.newProxyInstance(ObjectMessage.class.getClassLoader(), new Class<?>[] {ObjectMessage.class},
				(proxy, method, args) -> {
					switch (method.getName()) {
						case "propertyExists": return properties.containsKey(args[0]);
						case "getIntProperty": return properties.get(args[0]);
						case "getObject": return payload;
						default: throw new UnsupportedOperationException(method.getName());
					}
				});
	}

	/**
	 * The receiving side of a producer proxy calls the carried method on its messenger; messages of
	 * another type are left to other consumers.
	 */
	@Test
	void callsTheCarriedMethodForItsTypeOnly() throws Exception {
		Recorder recorder = new Recorder();
		// 100 is the message type this consumer accepts.
		MethodMessageConsumer consumer = new MethodMessageConsumer(recorder, 100);
		// Name, parameter types and arguments; boolean.class lets the call resolve to
		// smsAgentsChanged(boolean).
		InvocationParams call = new InvocationParams("smsAgentsChanged", new Class<?>[] {boolean.class}, new Object[] {true});

		// Type 99 is refused with false and the target is not called.
		assertFalse(consumer.consumeMessage(message(99, call)));
		assertTrue(recorder.calls.isEmpty());
		assertTrue(consumer.consumeMessage(message(100, call)));
		assertEquals(List.of(true), recorder.calls);
	}
}
