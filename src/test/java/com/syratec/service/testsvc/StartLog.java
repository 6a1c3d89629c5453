/*
 * A record of test service events, kept in a synchronized list: services append to it, tests clear
 * it, and events() returns a copy.
 */
package com.syratec.service.testsvc;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** What the test services did, in order. */
public final class StartLog {

	private static final List<String> EVENTS = Collections.synchronizedList(new ArrayList<>());

	/**
	 * Only static use; no instances.
	 */
	private StartLog() {
	}

	static void add(String event) {
		EVENTS.add(event);
	}

	public static List<String> events() {
		// Holds the list's lock while copying, so no event is added in the middle of the copy.
		synchronized (EVENTS) {
			return new ArrayList<>(EVENTS);
		}
	}

	public static void clear() {
		EVENTS.clear();
	}
}
