/*
 * Publishes call property stats to analytics as separate agent and campaign streams, and can be
 * closed.
 */
package com.syratec.inf.analytics;

import com.syratec.inf.stats.CallProps;

import java.io.Closeable;

public interface AnalyticsPublisher extends Closeable {

	public void sendAgentCallStats(CallProps callProps);

	public void sendCampaignCallStats(CallProps callProps);

}
