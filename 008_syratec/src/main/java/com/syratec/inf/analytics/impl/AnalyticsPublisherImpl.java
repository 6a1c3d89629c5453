/*
 * Publishes call stats by wrapping each CallProps with the fixed partition id in a CallPropsDTO.
 * It serializes that object and sends the string over the connection under the agent or campaign
 * stream type. The connection is set up in the constructor and closed by close.
 */
package com.syratec.inf.analytics.impl;

import com.syratec.inf.analytics.AnalyticsConnection;
import com.syratec.inf.analytics.AnalyticsPublisher;
import com.syratec.inf.analytics.DataSerializer;
import com.syratec.inf.stats.CallProps;

import java.io.IOException;

public class AnalyticsPublisherImpl implements AnalyticsPublisher {
	
	private DataSerializer dataSerializer;
	private AnalyticsConnection analyticsConnection;
	private long partitionId;
	
	public AnalyticsPublisherImpl(final long partitionId, final DataSerializer dataSerializer, final AnalyticsConnection analyticsConnection) {
		this.partitionId = partitionId;
		this.dataSerializer = dataSerializer;
		this.analyticsConnection = analyticsConnection;
		// Runs once, before any send can happen.
		this.analyticsConnection.setup();
	}
	
	@Override
	public void sendAgentCallStats(final CallProps callProps) {
		analyticsConnection.sendData(dataSerializer.serialize(new CallPropsDTO(partitionId, callProps)), CdrStreamType.AGENT_CALL_PROPERTIES.toString());
	}
	
	@Override
	public void sendCampaignCallStats(final CallProps callProps) {
		analyticsConnection.sendData(dataSerializer.serialize(new CallPropsDTO(partitionId, callProps)), CdrStreamType.CAMPAIGN_CALL_PROPERTIES.toString());
    }

	@Override
	public void close() throws IOException {
		// Closing the publisher closes the connection it was given.
		analyticsConnection.close();
	}
}
