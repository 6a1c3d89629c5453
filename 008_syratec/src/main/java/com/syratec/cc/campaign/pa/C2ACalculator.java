/*
 * Estimates the call-to-agent ratio (C2A). Calls reported through onAgentCall and
 * onNotAgentCallDisposed go into a window of at most 500 entries covering 600 seconds, and the
 * window keeps a count of each call type. Each add trims the window and pushes the window's
 * current ratio into a 10-sample mean, at most once every 2 seconds. getC2A(time) returns that
 * smoothed mean when calls arrive faster than 100 per minute, and the raw window ratio otherwise.
 * It falls back to defaultC2A while too few calls have been seen.
 */
package com.syratec.cc.campaign.pa;

import com.syratec.cc.campaign.statsutils.WindowBasedDoubleMean;

import java.util.LinkedList;

/**
 * Class implements C2A (call to agent) ratio calculation
 */
public class C2ACalculator {

	enum CallType {
		FOR_AGENT,
		NOT_FOR_AGENT
	}

	private WindowBasedDoubleMean slidingTimeWindow = new WindowBasedDoubleMean(10);

	private class CallsWindow {
		private int agentTargeted = 0;     // number of calls assigned to agent in window
		private int notForAgents = 0;      // number of calls not assigned to agents

		private class Pair {
			public long time;
			public CallType value;
		}

		private LinkedList<Pair> list = new LinkedList<Pair>();
		private final int capacity;
		private final long interval;
		/**
		 * Minimum count of agent calls needed before the window ratio is trusted over defaultC2A.
		 */
		private final int minStatisEdge;

		private CallsWindow(int capacity, long timeInterval, int minAnsweredRate) {
			this.capacity = capacity;
			interval = timeInterval;
			minStatisEdge = minAnsweredRate;
		}

		private void removeFirst() {
			final Pair p = list.removeFirst();
			if (p.value.equals(CallType.NOT_FOR_AGENT)) notForAgents--;
			else agentTargeted--;
		}

		/**
		 * Drops entries from the head while the list is over capacity or the head is older than
		 * interval ms before time.
		 */
		private void sweep(long time) {
			while (list.size() > 0 &&
					(list.size() > capacity || list.getFirst().time < time - interval)) {
				removeFirst();
			}
		}

		public void add(long time, CallType v) {
			final Pair p = new Pair();
			p.time = time;
			p.value = v;
			list.addLast(p);
			if (p.value.equals(CallType.NOT_FOR_AGENT)) notForAgents++;
			else agentTargeted++;

			// Sweeping after appending keeps the list within capacity and the two counters
			// matching its contents.
			sweep(time);
			updateSlidingWindow(time);
		}

		/**
		 * Example with minStatisEdge 2: 1 agent call and 8 others gives total 9, below 10, so
		 * defaultC2A is returned; 3 agent calls and 9 others gives 12/3 = 4.
		 */
		double getC2A() {
			final int total = agentTargeted + notForAgents;

			// C2A supposed for populated campaigns and if there were too few answers probably we have dead campaign. return the default C2A in this case
			return (agentTargeted < minStatisEdge && total < minStatisEdge * 5)
					? defaultC2A
					: (double) total / Math.max(agentTargeted, 1);
		}

		// todo may be too fluctuating - should be tested
		int callsPerMinute() {
			if (list.size() < 10)
				return 0;
			// Span in whole seconds from oldest to newest entry; for example, 50 entries over 20 s
			// gives 50*60/20 = 150 calls per minute.
			final int diff = (int) (list.getLast().time - list.getFirst().time) / 1000;
			return (diff == 0) ? 0 : list.size() * 60 / diff;
		}

		int size() {
			return list.size();
		}

		int capacity() {
			return capacity;
		}

		@Override
		public String toString() {
			return "CallsWindow{" +
					"assigned+abandoned=" + agentTargeted +
					", notForAgents=" + notForAgents +
					", c2a=" + String.format("%2.2f", getC2A()) +
					", completion=" + 100 * list.size() / capacity +
					"%} ";
		}
	}

	private double defaultC2A = 1;

	/**
	 * Time of next sliding window update
	 */
	private long nextUpdateTime = 0;

	private final CallsWindow callsWindow;

	C2ACalculator(int minAnsweredRate) {

		callsWindow = new CallsWindow(500, 600_000, minAnsweredRate);
	}

	C2ACalculator() {
		this(2);
	}

	void onAgentCall(long time) {
		callsWindow.add(time, CallType.FOR_AGENT);
	}

	void onNotAgentCallDisposed(long time) {
		callsWindow.add(time, CallType.NOT_FOR_AGENT);
	}

	/**
	 * nextUpdateTime starts at 0, so the first call with a positive time samples at once.
	 */
	void updateSlidingWindow(long time) {
		if (time > nextUpdateTime) {
			final double c2a = callsWindow.getC2A();
			slidingTimeWindow.add(c2a);
			nextUpdateTime = time + SLIDING_WINDOW_INTERVAL_MS;
		}
	}

	private static final long SLIDING_WINDOW_INTERVAL_MS = 2_000;

	/**
	 * Negative values are clamped to 0.
	 */
	void setDefaultC2A(double defaultC2A) {
		this.defaultC2A = Math.max(0, defaultC2A);
	}

	int capacity() {
		return callsWindow.capacity();
	}

	int size() {
		return callsWindow.size();
	}

	// calculates c2a and updates slidingTimeWindow
	double getC2A(long time) {

		// While the mean holds fewer than 10 samples, adjustTo is given the default C2A.
		if (slidingTimeWindow.size() < 10) {
			slidingTimeWindow.adjustTo(defaultC2A);
		}

		updateSlidingWindow(time);
		double result = 0;

		// The smoothed mean is used only at high call rates; otherwise the raw window ratio is
		// returned.
		if (callsWindow.callsPerMinute() > 100) {
			result = slidingTimeWindow.getMean();
		} else {
			result = callsWindow.getC2A();
		}

		return result;
	}

	@Override
	public String toString() {
		return "C2ACalculator{" +
				callsWindow +
				slidingTimeWindow +
				"} ";
	}
}
