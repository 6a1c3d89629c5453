/*
 * Keeps one customer's connection to a statistics manager over JMS and merges the statistics it
 * publishes into a shared EntityDataMap. The constructor only builds the JMS agent; start()
 * launches it. On connect, the agent subscribes to the supervisor topic with a selector derived
 * from the customer's time zone, then sends action 1 on the subscription topic. Each received
 * ObjectMessage is unpacked, and its items are routed by class into the map while the map is
 * locked, after which the controller is notified. stop() sends action 2 and removes this
 * instance's subscriber before asking the agent to stop.
 */
package com.syratec.inf.dashboard.stats;

import com.syratec.cc.interfaces.AgentStateValue;
import com.syratec.cc.interfaces.CampaignListStatsValue;
import com.syratec.cc.interfaces.CampaignManagerStateValue;
import com.syratec.cc.interfaces.CampaignPerformanceStatsValue;
import com.syratec.cc.interfaces.CampaignStatsValue;
import com.syratec.inf.dashboard.CustomerController;
import com.syratec.inf.dashboard.DashboardMessage;
import com.syratec.inf.dashboard.messaging.JMSAgent;
import com.syratec.inf.dashboard.messaging.JmsSubscriber;
import com.syratec.inf.dashboard.metadata.EntityType;
import com.syratec.inf.interfaces.ACDStatsValue;
import com.syratec.inf.interfaces.AgentStatsValue;
import com.syratec.inf.interfaces.MaintenanceModeNotificationRecord;
import com.syratec.inf.interfaces.SkillGroupSnapshotValue;
import com.syratec.inf.interfaces.StatsContainer;

import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.TimeZone;
import java.util.UUID;

import javax.ejb.FinderException;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.ObjectMessage;

import org.jboss.logging.Logger;

public class StatisticsConnector {
	static final Logger log = Logger.getLogger(StatisticsConnector.class);
	CustomerController customerController;
	EntityDataMap stats = new EntityDataMap();
	StatisticsConnectionJMSAgent jmsAgent;
	/**
	 * Identifies this connector in every control message and keys its topic subscriber, so stop()
	 * can remove exactly this subscriber.
	 */
	final String uuid = String.valueOf(UUID.randomUUID());
	/**
	 * Set by startRequested and cleared on connect or disconnect; restartJMSConnection reads it to
	 * tell whether a start is still pending.
	 */
	protected boolean jmsStartIsRequested;

	/**
	 * Pairs the window values sent in control messages with the selector string that filters the
	 * received topic on those same values.
	 */
	private static class StatisticsSelector {
		public final int windowType;
		public final int hourOffset;
		public final int windowTime;
		public final String selector;

		public StatisticsSelector(int windowType, int hourOffset, int windowTime, String selector) {
			this.windowType = windowType;
			this.hourOffset = hourOffset;
			this.windowTime = windowTime;
			this.selector = selector;
		}
	}

	public EntityDataMap getStats() {
		return stats;
	}

	/**
	 * The selector requires type 6, window_type 3 and window_time 5, plus hour_offset when it is
	 * appended. Example: UTC+2 outside daylight time gives (24 - 2) % 24 = 22; inside daylight
	 * time it gives 21. UTC-5 gives (24 + 5) % 24 = 5.
	 */
	private static StatisticsSelector createStatisticsSelector(TimeZone tz) {
		final StringBuilder selector = new StringBuilder();
		selector.append("(type = 6)");

		selector.append(" AND ");
		final int window_type = 3;
		selector.append(String.format("(%1$s = %2$d)", "window_type", window_type));

		selector.append(" AND ");
		final long rollingTimePeriod = 5;
		selector.append(String.format("(%1$s = %2$d)", "window_time", rollingTimePeriod));

		int hourOffset;
		// The raw offset is converted from milliseconds to whole hours by integer division, so the
		// fraction is dropped: UTC+5:30 (19800000 ms) yields 5.
		final int zoneOffset = tz.getRawOffset() / 60 / 60 / 1000;
		// Daylight time is checked for the moment the selector is built. The agent's copy is fixed
		// when the agent is constructed, while createSubscription builds a fresh one on each
		// connect.
		if (tz.inDaylightTime(new Date())) {
			hourOffset = (24 - (zoneOffset + 1)) % 24; // daylight saving time adds one hour to the zone offset
		} else {
			hourOffset = ((24 - (zoneOffset)) % 24);
		}
		// hour_offset is added to the filter only when non-negative; the window and offset values
		// are still returned.
		if (hourOffset >= 0) {
			selector.append(String.format(" AND (%1$s = %2$d)", "hour_offset", hourOffset));
		}
		log.debug(String.format("New statistics filter: %1$s", selector.toString()));
		return new StatisticsSelector(window_type, hourOffset, (int)rollingTimePeriod, selector.toString());
	}

	/**
	 * Builds the agent without starting it, so start() must follow before any statistics arrive.
	 */
	public StatisticsConnector(CustomerController cc) throws FinderException {
		customerController = cc;
		createJMSConnection();
	}
	
    public void onConfigurationDataChange(HashMap<EntityType, HashSet<Long>> changedTypes) {
    	stats.onConfigurationDataChange(changedTypes);
    }

	/**
	 * Example: domain 7, host 3 and core "supervisor" give "7_supervisor_3". A null hostId is
	 * concatenated as "null".
	 */
	private static String getRealTopicName(long domainId, Long hostId, String core) {
		return domainId + "_" + core + "_" + hostId;
	}

	private class StatisticsConnectionJMSAgent extends JMSAgent {
		final StatisticsSelector statsSelector;

		public StatisticsConnectionJMSAgent(CustomerController cc) {
			// Sends on the stats_manager_subscription topic for this domain and host.
			super(cc.getJmsHost(), getRealTopicName(cc.getDomainId(), cc.getDomainHostId(), "stats_manager_subscription"));
			statsSelector = createStatisticsSelector(cc.getTimeZone());
		}

		@Override
		public void sendImpl(Object m) {
			// Only Byte actions are accepted: 1 is sent on connect and 2 by stop().
			if (!(m instanceof Byte)) {
				log.error("Wrong subscription message type!");
				return;
			}
			if (sendTopicSession == null) {
				log.error("No send topic session");
				return;
			}
			final byte action = (Byte) m;
			try {
				// Carries the uuid and this agent's window values, the same properties the receive
				// selector filters on.
				Message msg = sendTopicSession.createMessage();
				msg.setByteProperty("stats_manager_subscription_action", action);
				msg.setStringProperty("stats_manager_subscription_uuid", uuid);
				msg.setIntProperty("window_type", statsSelector.windowType);
				msg.setIntProperty("hour_offset", statsSelector.hourOffset);
				msg.setIntProperty("window_time", statsSelector.windowTime);
				sendMessage(msg, 1, 2, DashboardMessage.DEFAULT_TIMEOUT);
			} catch (JMSException e) {
				log.error("Failed to compose JMS message", e);
			}
		}

		@Override
		public void handleReceivedMsg(Message msg) {
			// The cast assumes every message is an ObjectMessage; any other type throws
			// ClassCastException here.
			handleStatistics((ObjectMessage)msg);
		}

		@Override
		public void onJMSConnect() {
			// The subscriber is registered before action 1 is sent, so it is in place before the
			// request goes out.
			super.onJMSConnect();
			// Subscribe to topic
			createSubscription(customerController);
			// Send subscription message
			jmsAgent.send((byte) 1);
			// Clearing the flag lets a later restartJMSConnection go ahead.
			jmsStartIsRequested = false;
			log.info("JMS connected to host " + jmsHost);
		}

		@Override
		public void onJMSDisconnect() {
			super.onJMSDisconnect();
			jmsStartIsRequested = false;
			log.info("JMS is disconnected from host " + jmsHost);
		}

		@Override
		protected void startRequested() {
			jmsStartIsRequested = true;
			log.info("JMS connection requested to host " + jmsHost);
		}
	}
	
	private StatisticsConnectionJMSAgent createNewJMSAgent(CustomerController cc) {
		return new StatisticsConnectionJMSAgent(cc);
	}
	
	/**
	 * The old agent is stopped before it is replaced; the new agent is not started here.
	 */
	public void createJMSConnection() throws FinderException {
		log.debug("Establishing new connection to StatsManager");
		if (jmsAgent != null) {
			log.debug("Old connection found. Closing it");
			jmsAgent.stop();
		}
        jmsAgent = createNewJMSAgent(customerController);
    }

	/**
	 * A restart is skipped only while a start is pending on the same host. If the controller's
	 * host has changed, or is null, the connection is rebuilt and started.
	 */
	public void restartJMSConnection() throws FinderException {
		// Skip the restart while a connection to the same host is still being established.
		if (jmsStartIsRequested &&
				jmsAgent != null &&
				customerController.getJmsHost() != null &&
				customerController.getJmsHost().equals(jmsAgent.getJmsHost())) {
			log.warn("Restart JMS connection is requested while connection is in progress");
			return;
		}
		createJMSConnection();
		start();
	}

	private void createSubscription(CustomerController cc) {
		final StatisticsSelector statsSelector = createStatisticsSelector(cc.getTimeZone());
		final String rcvTopicName = getRealTopicName(cc.getDomainId(), cc.getDomainHostId(), "supervisor");
		// Each received message becomes a task that calls handleStatistics, the same path as
		// handleReceivedMsg.
		JmsSubscriber subscriber = new JmsSubscriber(jmsAgent, rcvTopicName, statsSelector.selector) {
			@Override
			public Runnable createReceiveTask(final Message msg) {
				return new Runnable() {
					@Override
					public void run() {
						handleStatistics((ObjectMessage) msg);
					}
				};
			}
		};
		// Keyed by uuid, which is the key stop() passes to unsubscribe.
		jmsAgent.addTopicSubscriber(uuid, subscriber);
	}

	public void start() {
		try {
			// Both executor arguments are the controller's executor. Any failure is logged without
			// its cause and swallowed, so callers cannot detect it.
			jmsAgent.start(false, true, customerController.getExecutor(), customerController.getExecutor());
		} catch (Exception e) {
			log.error("Failed to start JMS connection");
		}
	}

	/**
	 * The stop request (action 2) goes out before unsubscribing. The agent itself is stopped only
	 * through stopIfNoSubscribers.
	 */
	public void stop() {
		jmsAgent.send((byte) 2);
		jmsAgent.unsubscribe(uuid);
		jmsAgent.stopIfNoSubscribers();
	}

	/**
	 * Each recognised class is stored in its map under its own id. Campaign list, campaign
	 * performance and campaign manager state values are only logged. Maintenance records go to the
	 * controller, and any other class is logged as an error.
	 */
	private void handleReceivedStats(Object receivedStats) {
		if (receivedStats instanceof AgentStatsValue) {
			AgentStatsValue asv = (AgentStatsValue)receivedStats;
			log.trace("Agent statistics: " + asv);
			stats.agentStats.setValue(asv.getUserId(), asv);
		} else if (receivedStats instanceof CampaignStatsValue) {
			CampaignStatsValue csv = (CampaignStatsValue)receivedStats;
			if (log.isTraceEnabled()) log.trace("Campaign statistics: " + csv);
			stats.campaignStats.setValue(csv.getCampaignId(), csv);
		} else if (receivedStats instanceof CampaignListStatsValue) {
			CampaignListStatsValue clsv = (CampaignListStatsValue)receivedStats;
			if (log.isTraceEnabled()) log.trace("Campaign list stats value: " + clsv);
		} else if (receivedStats instanceof CampaignPerformanceStatsValue) {
			CampaignPerformanceStatsValue cpsv = (CampaignPerformanceStatsValue)receivedStats;
			if (log.isTraceEnabled()) log.trace("Campaign performance stats value: " + cpsv);
		} else if (receivedStats instanceof AgentStateValue) {
			AgentStateValue asv = (AgentStateValue)receivedStats;
			if (log.isTraceEnabled()) log.trace("Agent state: " + asv);
			stats.agentState.setValue(asv.getId(), asv);
		} else if (receivedStats instanceof ACDStatsValue) {
			ACDStatsValue asv = (ACDStatsValue)receivedStats;
			if (log.isTraceEnabled()) log.trace("ACD stats: " + asv);
			stats.acdStats.setValue(asv.getUserGroupId(), asv);
		} else if (receivedStats instanceof SkillGroupSnapshotValue) {
			SkillGroupSnapshotValue sgsv = (SkillGroupSnapshotValue)receivedStats;
			if (log.isTraceEnabled()) log.trace("SkillGroupSnapshot: " + sgsv);
			stats.acdStatus.setValue(sgsv.getSkillId(), sgsv);
		} else if (receivedStats instanceof CampaignManagerStateValue) {
			CampaignManagerStateValue cmsv = (CampaignManagerStateValue)receivedStats;
			if (log.isTraceEnabled()) log.trace("CampaignManagerStateValue stats: " + cmsv);
		} else if (receivedStats instanceof MaintenanceModeNotificationRecord) {
			MaintenanceModeNotificationRecord notification = (MaintenanceModeNotificationRecord)receivedStats;
			customerController.onMMSwitchoverMessage(notification);
		} else {
			log.error("Unable to parse received stats: " + receivedStats.getClass().toString());
		}
	}

	void handleStatistics(final ObjectMessage message) {
		log.debug("handleStatistics");
		// Locking stats serializes updates from concurrent receive tasks. onDataChanged runs
		// inside the lock even when unpacking fails, so listeners are still notified.
		synchronized (stats) {
			try {
				final StatsContainer.PerfStats perfStats = new StatsContainer.PerfStats();
				// unpack returns the contained items and fills perfStats, which is only logged
				// here.
				final Collection<?> items = StatsContainer.unpack(message.getObject(), perfStats);
				log.debug("Unpacked statistics: " + perfStats);
				for (Object receivedStats : items) {
					handleReceivedStats(receivedStats);
				}
			} catch (Exception e) {
				log.error("Cannot handle statistics", e);
			}
			customerController.onDataChanged(stats);
		}
	}
}
