package com.syratec.cc.campaign.pa;

import com.syratec.cc.campaign.pa.interfaces.PACallData;
import com.syratec.cc.campaign.statsutils.TimeBasedAbstractWindow;

/**
 * Class implement data for the autodial campaign
 *
 * The effective C2A is derived from the share of recent calls that reached an agent.
 */
final class AutodialCampaignData extends CampaignDescriptor {

	private enum CallStatus {
		ASSIGNED_TO_AGENT,
		NON_AGENT
	}

	/**
	 * The window is capped at 500 entries over 10 minutes. The assigned counter must move with
	 * every add and removal, or the rate drifts.
	 */
	private static final class AutoCallsWindow extends TimeBasedAbstractWindow<CallStatus> {

		/**
		 * number of calls assigned to agent in window
		 */
		private int assigned;

		@Override
		protected void onFirstRemove(CallStatus element) {
			if (element == CallStatus.ASSIGNED_TO_AGENT) {
				assigned--;
			}
		}

		private AutoCallsWindow(int capacity, long timeIntervalMs) {
			super(capacity, timeIntervalMs);
		}

		@Override
		public void add(long time, CallStatus value) {
			super.add(time, value);
			if (value == CallStatus.ASSIGNED_TO_AGENT) assigned++;
		}

		private double getAssignRate() {
			return size() == 0 ? 0 : (double) assigned / size();
		}

		double getAssignRate(long time) {
			// Entries are swept out at the given time before the rate is read, so stale calls do
			// not count.
			sweep(time);
			return getAssignRate();
		}

		@Override
		public String toString() {
			return "AutoCallsWindow{" + super.toString() + ", assigned=" + assigned +
					", HitRate=" + String.format("%2.3f", getAssignRate()) + "} ";
		}
	}


	private final AutoCallsWindow callsWindow = new AutoCallsWindow(500, 600_000);
	private final int maxActiveCallsCount;
	private double effectiveC2A = 0.0;

	/**
	 * Constructor for autodial campaign type
	 * @param cdBuilder - PACampaignDataBuilder object, that implements properties of the campaign
	 */
	AutodialCampaignData(PACampaignDataBuilder cdBuilder) {
		super(cdBuilder);
		maxActiveCallsCount = cdBuilder.getMaxActiveCallsCount();
	}

	@Override
	protected int getMaxActiveCallsCount() {
		return maxActiveCallsCount;
	}

	@Override
	protected double getC2A() {
		// Until recalcInternalParams has stored a value, effectiveC2A is 0.0, so this falls back
		// to 1.
		return (effectiveC2A < 0.001) ? 1 : effectiveC2A;
	}

	@Override
	protected double getProgressiveLoadForPredictiveMode(double c2a, boolean logResult) {
		// Free, to-be-created and answered calls are not yet on an agent. They are divided by c2a
		// to count the agents they will load; negative toCreateCalls counts as zero.
		final int nonAgentCalls = (callsStatistic.freeCalls + Math.max(callsStatistic.toCreateCalls, 0) + callsStatistic.answeredCalls);
		// Zombie, free and answered calls are taken out, so only calls sitting on agents remain.
		final int onAgentCalls = callsStatistic.activeCallsSet.size() - callsStatistic.freeCalls - callsStatistic.answeredCalls - callsStatistic.zombieCalls;
		final double loadedAgents = onAgentCalls + (double) nonAgentCalls / c2a;

		if (logResult && logger.isDebugEnabled()) {
			progressiveLoadLogMessage = String.format(" PL=%2.3f", loadedAgents);
		}
		return loadedAgents;
	}

	@Override
	String toStringInternal() {
		return "{" + super.toStringInternal() + callsWindow + "} ";
	}

	@Override
	public int calculateCallsToCreate(long time) {
		// Autodial sizes its load through getProgressiveLoadForPredictiveMode instead.
		throw new InternalError("calculateCallsToCreate() cannot be called for autodial campaign");
	}

	@Override
	public void recalcInternalParams(long time) {
		try {
			lock.lock();

			// c2a is not used for autodial; the effective c2a is used instead
			final double hitRate = callsWindow.getAssignRate(time);

			// A hit rate below 0.0001 gives an effective C2A of 1000. Otherwise it is the inverse
			// of the hit rate, capped at maxActiveCallsCount; for example, a 0.25 hit rate gives 4
			// unless the cap is lower.
			effectiveC2A = (hitRate < 0.0001) ? 1000 : Math.min(maxActiveCallsCount, (1 / hitRate));

			if (logger.isDebugEnabled() && lastLogTime < time - 15_000) {
				logger.debug("recalcInternalParams(): ", this.toStringInternal());
				lastLogTime = time;
			}
		} finally {
			lock.unlock();
		}
	}

	@Override
	void onCallAssignedToAgentFirstTime(PACallData cd) {
		callsWindow.add(cd.getAssignToAgentTime(), CallStatus.ASSIGNED_TO_AGENT);
		super.onCallAssignedToAgentFirstTime(cd);
	}

	@Override
	void onCallDisposed(PACallData cd) {
		// A disposed call counts as NON_AGENT only if it was never answered or never assigned.
		// Assigned calls were already counted when first assigned, so they are not counted twice.
		if (cd.getAnswerTime() == -1) {
			// non active call disposed
			callsWindow.add(cd.getDispositionTime(), CallStatus.NON_AGENT);
		} else if (cd.getAssignToAgentTime() == -1) {
			// answered call disposed without reaching an agent
			callsWindow.add(cd.getDispositionTime(), CallStatus.NON_AGENT);
		}
		super.onCallDisposed(cd);
	}

	/** This method isn't available for autodial campaign.
	 *
	 * @param time current timestamp
	 * @param availAgents number of available agents
	 */
	@Override
	protected void recalcInternalParams(long time, int availAgents) {
		throw new UnsupportedOperationException("recalcInternalParams() method cannot be invoked for autodial campaigns");
	}

	@Override
	protected int maxCallsToCreate(int availableAgents, double c2a) {
		// fixed upper bound on calls to create for autodial campaigns
		return 100_000;
	}
}
