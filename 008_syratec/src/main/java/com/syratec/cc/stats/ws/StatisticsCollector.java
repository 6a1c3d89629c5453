package com.syratec.cc.stats.ws;

import com.syratec.cc.interfaces.AgentStateValue;
import com.syratec.cc.interfaces.CCUtils;
import com.syratec.cc.interfaces.CampaignListStatsValue;
import com.syratec.cc.interfaces.CampaignManagerStateValue;
import com.syratec.cc.interfaces.CampaignPerformanceStatsValue;
import com.syratec.cc.interfaces.CampaignStateValue;
import com.syratec.cc.interfaces.CampaignStatsValue;
import com.syratec.cc.interfaces.PDCampaignValue;
import com.syratec.cc.spi.CCObjectsCache;
import com.syratec.cc.stats.StatsObjectType;
import com.syratec.cc.ui.supervisor.gauge.OwnerKind;
import com.syratec.inf.interfaces.ACDStatsValue;
import com.syratec.inf.interfaces.AgentStatsValue;
import com.syratec.inf.interfaces.SkillGroupSnapshotValue;
import com.syratec.inf.interfaces.StatsContainer;
import com.syratec.inf.interfaces.UserFormat;
import com.syratec.util.FlagsUtil;
import com.syratec.util.Logger;
import com.syratec.util.Pair;
import com.google.common.annotations.VisibleForTesting;

import gnu.trove.map.hash.THashMap;

import java.io.IOException;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.ObjectMessage;

import org.apache.log4j.Level;

public class StatisticsCollector
{
	public enum State
	{
		CREATED, INITIALIZED, STATS_RECEIVED, ERROR
	}

	private static final Logger LOG = new Logger(StatisticsCollector.class);

	private final CCObjectsCache objectsCache;
	private final StatisticsCollectorModel model;
	private final WsStatsConverter statsConverter;

	private State state;

	private final String name;

	public StatisticsCollector(
		CCObjectsCache objectsCache,
		Collection<CampaignStateValue> campaignStateValues,
		String name)
	{
		this.objectsCache = objectsCache;
		model = new StatisticsCollectorModel();
		statsConverter = new WsStatsConverter(objectsCache, new UserFormat());
		this.name = name;
		state = State.CREATED;
		loadInitialData(campaignStateValues);
	}

	public String getName()
	{
		return name;
	}

	public State getState()
	{
		return state;
	}

	public boolean statsReceived()
	{
		return state == State.STATS_RECEIVED;
	}

	public void emptyStatistics()
	{
		LOG.entering(Level.INFO, name + ".emptyStatistics");
		model.clearAll();
		state = State.CREATED;
	}

	public StatsInfo getFullStatistics(StatsObjectType statsObjectType)
	{
		return model.getFullData(statsObjectType);
	}

	public long getStatsTimestamp(StatsObjectType statsObjectType)
	{
		return model.getTimestamp(statsObjectType);
	}

	public Set<String> getStatisticsFields(StatsObjectType statsObjectType)
	{
		return model.getDataFields(statsObjectType);
	}

	private void loadInitialData(Collection<CampaignStateValue> campaignStateValues)
	{
		try
		{
			campaignStateUpdate(campaignStateValues);
			state = State.INITIALIZED;
		}
		catch (Exception e)
		{
			LOG.error(name + ": Exception while getting campaign states: ", e);
			state = State.ERROR;
		}
	}

	public void handleStatistics(ObjectMessage message)
	{
		LOG.entering(name + ".handleStatistics", message);

		try
		{
			Collection<?> items = extractStatistic(message);

			for (Object stats : items)
			{
				if (stats instanceof AgentStatsValue)
				{
					AgentStatsValue asv = (AgentStatsValue) stats;

					if (LOG.isTraceEnabled())
					{
						LOG.trace(name + ".Agent statistics: " + asv);
					}

					updateAgent(asv);
				}
				else if (stats instanceof CampaignStatsValue)
				{
					CampaignStatsValue csv = (CampaignStatsValue) stats;

					if (LOG.isTraceEnabled())
					{
						LOG.trace(name + ".Campaign statistics: " + csv);
					}

					updateCampaign(csv);
				}
				else if (stats instanceof CampaignListStatsValue)
				{
					CampaignListStatsValue clsv = (CampaignListStatsValue) stats;

					if (LOG.isTraceEnabled())
					{
						LOG.trace(name + ".Campaign list stats value: " + clsv);
					}

					updateCampaignList(clsv);
				}
				else if (stats instanceof AgentStateValue)
				{
					AgentStateValue asv = (AgentStateValue) stats;

					if (LOG.isTraceEnabled())
					{
						LOG.trace(name + ".Agent state: " + asv);
					}

					Putter putter = new Putter(asv.getUsername(), 32);
					statsConverter.updateAgent(putter, asv);
					model.processObject(StatsObjectType.AgentState, asv.getId(), putter.getObject());
				}
				else if (stats instanceof ACDStatsValue)
				{
					ACDStatsValue asv = (ACDStatsValue) stats;

					if (LOG.isTraceEnabled())
					{
						LOG.trace(name + ".ACD stats: " + asv);
					}

					long id = asv.getUserGroupId();
					Putter putter = new Putter(objectsCache.getSkills().getName(id), 16);
					statsConverter.updateSkillGroup(putter, asv);
					model.processObject(StatsObjectType.SkillGroup, id, putter.getObject());
				}
				else if (stats instanceof SkillGroupSnapshotValue)
				{
					SkillGroupSnapshotValue sgsv = (SkillGroupSnapshotValue) stats;

					if (LOG.isTraceEnabled())
					{
						LOG.trace(name + ".SkillGroupSnapshot: " + sgsv);
					}

					Long id = sgsv.getSkillId();
					Putter putter = new Putter(objectsCache.getSkills().getName(id), 16);
					statsConverter.updateSkillGroup(putter, sgsv);
					model.processObject(StatsObjectType.SkillGroup, id, putter.getObject());
				}
				else if (stats instanceof CampaignPerformanceStatsValue)
				{
					// ignored
				}
				else if (stats instanceof CampaignManagerStateValue)
				{
					CampaignManagerStateValue cpmsv = (CampaignManagerStateValue) stats;

					if (LOG.isTraceEnabled())
					{
						LOG.trace(name + ".CampaignManagerState stats: " + cpmsv);
					}

					updateCampaignManagerState(cpmsv);
				}
				else
				{
					LOG.error(MessageFormat.format("{0}: Cannot handle UserMessage: {1}", name, stats));
				}
			}

			state = State.STATS_RECEIVED;
		}
		catch (Exception e)
		{
			LOG.error(name + ": Cannot handle statistics", e);
		}
	}

	private static Collection<?> extractStatistic(ObjectMessage message) throws IOException, JMSException
	{
		StatsContainer.PerfStats perfStats = new StatsContainer.PerfStats();
		Collection<?> items = StatsContainer.unpack(message.getObject(), perfStats);
		LOG.debug("Unpacked statistics: " + perfStats);
		return items;
	}

	private void updateCampaignManagerState(CampaignManagerStateValue cpmsv)
	{
		long id = cpmsv.getCampaignId();

		if (id == 0)
		{
			LOG.error(name + ": CampaignManagerState statistics: campaign id is 0. Ignored.");
			return;
		}

		PDCampaignValue pdCampaign = objectsCache.getCampaigns().findById(id);
		if (pdCampaign == null)
		{
			LOG.error(name + ": CampaignManagerState statistics: no campaign for id " + id + " found. Ignored.");
			return;
		}

		if (!CCUtils.isInboundCampaign(pdCampaign))
		{
			return;
		}

		Putter putter = new Putter(pdCampaign.getName(), 16);
		putter.put("campaign/stats/inbound/visualIvrSessions", cpmsv.getActiveVisualIvrs());

		model.processObject(StatsObjectType.InCampaignStats, id, putter.getObject());
	}

	private void updateCampaignList(CampaignListStatsValue clsv)
	{
		long id = clsv.getCampaignId();
		if (clsv.getListId() != 0)
		{
			LOG.debug(name + ": Campaign list stats value with campaignId=" + id + " with listId=" + clsv.getListId() + " (not 0). Ignored.");
			return;
		}

		PDCampaignValue pdCampaign = objectsCache.getCampaigns().findById(id);
		if (pdCampaign == null)
		{
			LOG.error(name + ": Campaign statistics: no campaign for id " + id + " found. Ignored.");
			return;
		}

		if (!CCUtils.isOutboundCampaign(pdCampaign) && !CCUtils.isAutoDialCampaign(pdCampaign))
		{
			return;
		}

		String campaignName = objectsCache.getCampaigns().getName(id);

		Putter putter = new Putter(campaignName, 16);
		statsConverter.updateCampaign(putter, clsv, true);
		model.processObject(StatsObjectType.CampaignListStats, id, putter.getObject());

		putter = new Putter(campaignName, 16);
		putter.put("campaign_state/campaignAction", statsConverter.translateCurrentAction(clsv.getCurrentAction()));
		model.processObject(StatsObjectType.CampaignState, id, putter.getObject());
	}

	private void updateAgent(AgentStatsValue asv)
	{
		long id = asv.getUserId();
		Putter putter = new Putter(objectsCache.getUsers().getName(id), 64);
		statsConverter.updateAgent(putter, asv);
		model.processObject(StatsObjectType.AgentStats, id, putter.getObject());
	}

	private void updateCampaign(CampaignStatsValue csv)
	{
		long id = csv.getCampaignId();
		if (id == 0)
		{
			LOG.error(name + ": Campaign statistics: campaign id is 0. Ignored.");
			return;
		}

		PDCampaignValue pdCampaign = objectsCache.getCampaigns().findById(id);
		if (pdCampaign == null)
		{
			LOG.error(name + ": Campaign statistics: no campaign for id " + id + " found. Ignored.");
			return;
		}

		StatsObjectType campaignType = StatsObjectType.fromCampaignType(CCUtils.getCampaignType(pdCampaign));
		if (campaignType == null)
		{
			LOG.error(name + ": Campaign statistics: unable to determide campaign type for campaign with id " + id + ". Ignored.");
			return;
		}

		Putter putter = new Putter(pdCampaign.getName(), 64);
		switch (campaignType)
		{
			case OutCampaignStats:
				statsConverter.updateOutboundCampaign(putter, csv);
				break;

			case InCampaignStats:
				statsConverter.updateInboundCampaign(putter, csv);
				break;

			case AutoCampaignStats:
				statsConverter.updateAutodialCampaign(putter, csv);
				break;

			default:
				LOG.warn(name + ": updateCampaign: incorrect campaignType value " + campaignType);
				return;
		}
		model.processObject(campaignType, id, putter.getObject());
	}

	static abstract class StatisticsCollectorMessageListener implements MessageListener
	{
		protected StatisticsCollector collector;

		public StatisticsCollectorMessageListener(StatisticsCollector collector)
		{
			this.collector = collector;
		}

		public void close()
		{
			collector = null;
		}
	}

	public static class SupervisorStatsMessageListener extends StatisticsCollectorMessageListener
	{
		public SupervisorStatsMessageListener(StatisticsCollector collector)
		{
			super(collector);
		}

		@Override
		public void onMessage(Message message)
		{
			if (collector == null)
			{
				String msg = "ws supervisor statistics listener: collector is null";
				LOG.error(msg);
				throw new NullPointerException(msg);
			}

			LOG.entering(collector.getName() + ": ws supervisor statistics listener");
			collector.handleStatistics((ObjectMessage) message);
		}
	}

	public static class SupervisorMessageListener extends StatisticsCollectorMessageListener
	{
		public SupervisorMessageListener(StatisticsCollector collector)
		{
			super(collector);
		}

		@Override
		public void onMessage(Message message)
		{
			if (collector == null)
			{
				String msg = "supervisor message listener: collector is null";
				LOG.error(msg);
				throw new NullPointerException(msg);
			}

			LOG.entering(collector.getName() + ": supervisor message listener");
			if (LOG.isTraceEnabled())
			{
				LOG.trace(collector.getName() + ": " + message);
			}
			try
			{
				int type = message.getIntProperty("type");
				switch (type)
				{
					case 0:
						if (LOG.isTraceEnabled())
						{
							LOG.trace(collector.getName() + ": SupervisorTopic.USER_ACTION");
						}
						break;

					case 1:
						if (LOG.isTraceEnabled())
						{
							LOG.trace(collector.getName() + ": SupervisorTopic.CHAT_ACTION");
						}
						break;

					case 2:
						if (LOG.isTraceEnabled())
						{
							LOG.trace(collector.getName() + ": SupervisorTopic.AGENT_ACTION");
						}
						collector.handleAgentMessage((ObjectMessage) message);
						break;

					case 3:
						if (LOG.isTraceEnabled())
						{
							LOG.trace(collector.getName() + ": SupervisorTopic.ACD_ACTION");
						}
						collector.handleACDMessage((ObjectMessage) message);
						break;

					case 4:
						if (LOG.isTraceEnabled())
						{
							LOG.trace(collector.getName() + ": SupervisorTopic.CAMPAIGN_ACTION");
						}
						collector.handleCampaignMessage((ObjectMessage) message);
						break;

					case 5:
						if (LOG.isTraceEnabled())
						{
							LOG.trace(collector.getName() + ": SupervisorTopic.POPUP_NOTIFICATION");
						}
						break;

					default:
						LOG.error(MessageFormat.format("{0}: Cannot handle message: {1}", collector.getName(), message));
						break;
				}
			}
			catch (Exception e)
			{
				LOG.error(collector.getName() + ": ReceiveMessage", e);
			}
		}
	}

	private void handleAgentMessage(ObjectMessage message)
	{
		try
		{
			LOG.entering(name + ".handleAgentMessage", message);

			int agentActionType = message.getIntProperty("agenttype");
			switch (agentActionType)
			{
				// agent state update
				case 0:
				{
					AgentStateValue asv = (AgentStateValue) message.getObject();

					if (LOG.isTraceEnabled())
					{
						LOG.trace(name + ": Agent state: " + asv);
					}

					Putter putter = new Putter(asv.getUsername(), 32);
					statsConverter.updateAgent(putter, asv);
					model.processObject(StatsObjectType.AgentState, asv.getId(), putter.getObject());
					break;
				}

				// agent removal
				case 1:
				{
					long id = (Long) message.getObject();
					statsConverter.removeDispositionCounter(OwnerKind.AGENTS, id);
					model.processObjectRemoval(StatsObjectType.AgentState, id);
					model.processObjectRemoval(StatsObjectType.AgentStats, id);
					break;
				}

				default:
					LOG.error(name + ": Cannot handle AgentMessage: " + message);
					break;
			}
		}
		catch (Exception e)
		{
			LOG.error(name + ": HandleAgentMessage", e);
		}
	}

	private void handleACDMessage(ObjectMessage message)
	{
		try
		{
			int acdActionType = message.getIntProperty("acdtype");
			switch (acdActionType)
			{
				// skill group removal
				case 2:
					model.processObjectRemoval(StatsObjectType.SkillGroup, (Long) message.getObject());
					break;

				default:
					LOG.error(name + ": Cannot handle ACDMessage: " + message);
					break;
			}
		}
		catch (Exception e)
		{
			LOG.error(name + ": HandleACDMessage", e);
		}

	}

	private void handleCampaignMessage(ObjectMessage message)
	{
		try
		{
			int cpgActionType = message.getIntProperty("campaigntype");
			switch (cpgActionType)
			{
				case 0:
					campaignStateUpdate((CampaignStateValue) message.getObject());
					break;

				case 1:
					removeCampaignValue((Long) message.getObject());
					break;

				case 2:
					campaignStateUpdate((CampaignStateValue) message.getObject());
					break;

				case 5:
					removeCampaignValue((Long) message.getObject());
					break;

				case 6:
					// nothing to do here
					break;

				default:
					LOG.error(name + ": Cannot handle supervisor message: " + message);
					break;
			}
		}
		catch (Exception e)
		{
			LOG.error(name + ": HandleCampaignMessage", e);
		}

	}

	private void campaignStateUpdate(CampaignStateValue value)
	{
		campaignStateUpdate(Collections.singleton(value));
	}

	private void campaignStateUpdate(Collection<CampaignStateValue> values)
	{
		for (CampaignStateValue value : values)
		{
			if (LOG.isTraceEnabled())
			{
				LOG.trace(name + ": Campaign state: " + value);
			}

			long campaginid = value.getCampaignId();
			String campaignName = value.getCampaignName();
			Putter putter = new Putter(campaignName, 16);
			statsConverter.updateCampaign(putter, value);
			updateCampaignPrioritization(campaginid, putter);
			model.processObject(StatsObjectType.CampaignState, campaginid, putter.getObject());

			model.updateObjectName(StatsObjectType.CampaignListStats, campaginid, campaignName);
			model.updateObjectName(StatsObjectType.InCampaignStats, campaginid, campaignName);
			model.updateObjectName(StatsObjectType.AutoCampaignStats, campaginid, campaignName);
			model.updateObjectName(StatsObjectType.OutCampaignStats, campaginid, campaignName);
		}
	}

	private void updateCampaignPrioritization(long campaginid, Putter putter)
	{
		String priority = "";
		String ratio = "";
		PDCampaignValue campaign = objectsCache.getCampaigns().findById(campaginid);
		// flag bit 27 enables dialing prioritization for the campaign
		if (campaign != null && FlagsUtil.isSet(campaign.getFlags(), 27))
		{
			priority = String.valueOf(campaign.getDialingPriority());
			ratio = String.valueOf(campaign.getDialingRatio());
		}
		putter.put("campaign_state/priorityPrioritization", priority);
		putter.put("campaign_state/ratioPrioritization", ratio);
	}

	protected void removeCampaignValue(long campaignId)
	{
		statsConverter.removeDispositionCounter(OwnerKind.CAMPAIGNS, campaignId);
		model.processObjectRemoval(StatsObjectType.CampaignState, campaignId);
		model.processObjectRemoval(StatsObjectType.CampaignListStats, campaignId);
		model.processObjectRemoval(StatsObjectType.OutCampaignStats, campaignId);
		model.processObjectRemoval(StatsObjectType.InCampaignStats, campaignId);
		model.processObjectRemoval(StatsObjectType.AutoCampaignStats, campaignId);
	}

	@VisibleForTesting
	static class Putter implements com.syratec.cc.stats.Putter
	{
		private static final String PAIR_FORMAT = "%s (%s)";
		private static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
		private static final String DEFAULT_TIMEZONE = System.getProperty(StatisticsCollector.class.getName() + ".DEFAULT_TIMEZONE", "PST");

		private final DateFormat timeFormater;
		private final ObjectValue object;

		public Putter(String objectName, int maxObjects)
		{
			Map<String, String> obj = new THashMap<>((int) (maxObjects / 0.75F + 1), 0.75F);
			object = new ObjectValue(objectName, obj);

			timeFormater = new SimpleDateFormat(TIME_FORMAT);
			timeFormater.setTimeZone(TimeZone.getTimeZone(DEFAULT_TIMEZONE));
		}

		public ObjectValue getObject()
		{
			return object;
		}

		@Override
		public void put(String name, Object value)
		{
			String textValue;
			if (value == null)
			{
				textValue = null;
			}
			else if (value instanceof String)
			{
				textValue = ((String) value).replace('\u0000', ' ');
			}
			else if (value instanceof Date)
			{
				textValue = timeFormater.format((Date) value);
			}
			else if (value instanceof Pair<?, ?>)
			{
				textValue = String.format(PAIR_FORMAT, ((Pair<?, ?>) value).first, ((Pair<?, ?>) value).second);
			}
			else
			{
				textValue = value.toString();
			}
			object.object.put(name, textValue);
		}
	}
}
