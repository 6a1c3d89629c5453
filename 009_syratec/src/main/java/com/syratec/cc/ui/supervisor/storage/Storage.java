/*
 * Holds the supervisor screen's latest statistic values, one set per owner (agent, campaign, user
 * session, skill group, station, chat session, campaign list) and per gauge. Each update method
 * fetches the owner for an id from that kind's GaugeOwners, gets or lazily creates the owner's
 * OwnedItems, and binds both in a Putter. The Putter and the incoming value object go to
 * StorageStatsConverter, which writes named values through the Putter. The update methods return a
 * ChangeInfo naming the gauge group and owners touched. onObjectStorageChanged reacts to
 * reference-data changes by rewriting derived values from the remembered agent and campaign state,
 * then notifies listeners itself. Shared maps are guarded by the instance monitor.
 */
package com.syratec.cc.ui.supervisor.storage;

import com.syratec.cc.interfaces.AgentStateValue;
import com.syratec.cc.interfaces.CampaignListStatsValue;
import com.syratec.cc.interfaces.CampaignManagerStateValue;
import com.syratec.cc.interfaces.CampaignPerformanceStatsValue;
import com.syratec.cc.interfaces.CampaignStateValue;
import com.syratec.cc.interfaces.CampaignStatsValue;
import com.syratec.cc.interfaces.ChatSessionValue;
import com.syratec.cc.interfaces.CurrentAction;
import com.syratec.cc.interfaces.RoledId;
import com.syratec.cc.interfaces.UserSessionValue;
import com.syratec.cc.interfaces.UserSkillLevelValue;
import com.syratec.cc.interfaces.supervisor.SupervisorCampaignValue;
import com.syratec.cc.interfaces.supervisor.SupervisorDispositionValue;
import com.syratec.cc.interfaces.supervisor.SupervisorProfileValue;
import com.syratec.cc.interfaces.supervisor.SupervisorReasonCodeValue;
import com.syratec.cc.interfaces.supervisor.SupervisorUserValue;
import com.syratec.cc.objects.ObjectStorage;
import com.syratec.cc.objects.ObjectStorageChangeEvent;
import com.syratec.cc.objects.ObjectStorageChangeListener;
import com.syratec.cc.stats.StatsConverter;
import com.syratec.cc.stats.Translator;
import com.syratec.cc.ui.RoledUserNameGetter;
import com.syratec.cc.ui.common.CampaignPropertiesTranslator;
import com.syratec.cc.ui.i18n.common.Strings;
import com.syratec.cc.ui.supervisor.SupervisorObjectsCache;
import com.syratec.cc.ui.supervisor.gauge.Gauge;
import com.syratec.cc.ui.supervisor.gauge.GaugeGroup;
import com.syratec.cc.ui.supervisor.gauge.GaugeNames;
import com.syratec.cc.ui.supervisor.gauge.GaugesManager;
import com.syratec.cc.ui.supervisor.gauge.OwnerKind;
import com.syratec.inf.interfaces.ACDStatsValue;
import com.syratec.inf.interfaces.AgentStatsValue;
import com.syratec.inf.interfaces.NamedIdObject;
import com.syratec.inf.interfaces.ReasonCodes;
import com.syratec.inf.interfaces.SkillGroupSnapshotValue;
import com.syratec.inf.interfaces.StationGroupValue;
import com.syratec.inf.interfaces.StationValue;
import com.syratec.inf.interfaces.UserFormat;
import com.syratec.inf.interfaces.UserFormatChangeListener;
import com.syratec.scc.data.SccAgentStatus;
import com.syratec.util.FlagsUtil;
import com.syratec.util.Log;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.TreeMap;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Process-wide singleton: receives user-format changes and object-cache change events, and serves
 * stored values to gauges through IStorage.
 */
public class Storage implements IStorage,
                                UserFormatChangeListener,
                                ObjectStorageChangeListener<NamedIdObject<Long>> {
	private static final Logger LOG = Logger.getLogger(Storage.class);
	
	/**
	 * Volatile so that the double-checked locking in getInstance never hands out a partly
	 * constructed instance.
	 */
	private static volatile Storage instance = null;
	
	/**
	 * Values per owner; entries are created on first use by getItemsFor and dropped by remove.
	 */
	private final Map<GaugeOwner, OwnedItems> items = new HashMap<GaugeOwner, OwnedItems>();
	/**
	 * A TreeMap, so the storage iterator visits kinds in OwnerKind's natural ordering. Every kind
	 * used by the update and query methods must be registered by the constructor, or the lookup
	 * yields null.
	 */
	private final Map<OwnerKind, GaugeOwners> owners = new TreeMap<OwnerKind, GaugeOwners>();
	/**
	 * Agent id to the campaign id of the agent's current call, kept in step by
	 * updateAgent(AgentStateValue) and read when campaign names change.
	 */
	private final Map<Long, Long> callCampaignId = new HashMap<Long, Long>();
	/**
	 * Last campaign state per campaign, kept only while it carries a profile id, so that PROFILE
	 * changes can re-derive profile values.
	 */
	private final Map<Long, CampaignStateValue> campaignStateMap = new HashMap<Long, CampaignStateValue>();
	/**
	 * Last AgentStateValue per agent, used by the agent query methods and when reason codes
	 * change.
	 */
	private final Map<Long, AgentStateValue> agentStateMap = new HashMap<Long, AgentStateValue>();
	
	/**
	 * Registered listeners in registration order; addStorageChangeListener keeps out duplicates.
	 */
	private final List<StorageChangeListener> listeners = new ArrayList<StorageChangeListener>();
	
	/**
	 * Set by onUserFormatChanged; the converter formats through it, so a format must arrive before
	 * values that need one are converted.
	 */
	private UserFormat userFormat = null;
	
	/**
	 * Milliseconds subtracted from every Date that passes through adjustTime.
	 */
	private long timeAdjustment = 0;
	/**
	 * The converter callbacks and the REASONCODE branch read this field directly rather than
	 * through getObjectsCache, so setObjectsCache must be called before those run.
	 */
	private SupervisorObjectsCache objectsCache = null;
	
	private final StorageStatsConverter statsConverter = new StorageStatsConverter();

	/**
	 * Double-checked locking: the unsynchronized check skips the lock once created, and the second
	 * check inside the lock stops two racing threads from each building an instance.
	 */
	public static Storage getInstance() {
		if (instance == null) {
			synchronized (Storage.class) {
				if (instance == null) {
					instance = new Storage();
				}
			}
		}
		
		return instance;
	}
	
	/**
	 * Registers one GaugeOwners container for each of the seven kinds that the other methods look
	 * up by kind.
	 */
	private Storage() {
		owners.put(OwnerKind.AGENTS, new AgentsStorage());
		owners.put(OwnerKind.CAMPAIGNS, new CampaignStorage());
		owners.put(OwnerKind.USER_SESSIONS,  new UserSessionsStorage());
		owners.put(OwnerKind.SKILLS, new SkillGroupStorage());
		owners.put(OwnerKind.STATIONS, new StationsStorage());
		owners.put(OwnerKind.CHAT_SESSIONS, new ChatSessionStorage());
		owners.put(OwnerKind.CAMPAIGN_LIST, new CampaignListsStorage());
	}
	
	public Iterator<StorageItem> iterator() {
		return new StorageIterator();
	}
	
	/**
	 * Flattens three levels, kinds then owners then items, into one sequence. The next item is
	 * fetched one step ahead, so hasNext only tests whether nextItem is non-null.
	 */
	private class StorageIterator implements Iterator<StorageItem> {
		private final Iterator<GaugeOwners> ownersIterator;
		
		/**
		 * The field initializers below run before this body, so stepNext starts from empty owner
		 * and item iterators and moves straight on to the first kind.
		 */
		StorageIterator() {
			ownersIterator = owners.values().iterator();
			
			stepNext();
		}
		
		/**
		 * Empty seeds let stepNext treat "no current owner or item iterator" the same as "current
		 * one used up".
		 */
		private Iterator<GaugeOwner> ownerIterator = (Iterator<GaugeOwner>) new EmptyIterator<GaugeOwner>();
		private Iterator<StorageItem> storageItemIterator = (Iterator<StorageItem>) new EmptyIterator<StorageItem>();
		
		private StorageItem nextItem = null;
		
		@Override
		public boolean hasNext() {
			return nextItem != null;
		}

		@Override
		public StorageItem next() {
			StorageItem result = nextItem;
			
			if (nextItem == null) {
				throw new NoSuchElementException();
			}
			
			stepNext();
			
			return result;
		}

		/**
		 * Tries the current owner's items, then the next owner, then the next kind, recursing
		 * after each switch. For example, if the first kind has no owners and the second kind's
		 * first owner has two items, the first call ends holding that owner's first item. nextItem
		 * stays null once all three levels are exhausted.
		 */
		private void stepNext() {
			if (storageItemIterator.hasNext()) {
				nextItem = storageItemIterator.next();
			} else if (ownerIterator.hasNext()) {
				GaugeOwner nextOwner = ownerIterator.next();
				
				// getItemsFor also creates and stores an empty OwnedItems for an owner that has
				// never been updated, so iterating can add entries to the items map.
				OwnedItems items = getItemsFor(nextOwner);
				
				storageItemIterator = items.iterator();

				stepNext();
			} else if (ownersIterator.hasNext()){
				ownerIterator = ownersIterator.next().iterator();
				
				stepNext();
			} else {
				nextItem = null;
			}
		}
		
		@Override
		public void remove() {
			throw new UnsupportedOperationException();
		}
	}
	
	/**
	 * Placeholder iterator that is always exhausted, used only to seed StorageIterator.
	 */
	private static class EmptyIterator<T> implements Iterator<T> {

		EmptyIterator() {
		}
		
		@Override
		public boolean hasNext() {
			return false;
		}

		@Override
		public T next() {
			throw new NoSuchElementException();
		}

		@Override
		public void remove() {
			throw new UnsupportedOperationException();
		}
		
	}

	/**
	 * Binds one owner and its OwnedItems so the converter can write values by gauge name without
	 * knowing the owner.
	 */
	private class Putter implements com.syratec.cc.stats.Putter {
		private final GaugeOwner owner;
		private final OwnedItems items;
		private final GaugesManager gmanager;
		
		public Putter(OwnedItems items, GaugeOwner owner) {
			this.items = items;
			this.owner = owner;
			
			this.gmanager = GaugesManager.getInstance();
		}
		
		@Override
		public void put(String name, Object value) {
			Gauge gauge = gmanager.getGauge(name);
			
			// Names with no registered gauge are dropped silently, so the converter may emit more
			// names than the gauges manager knows.
			if (gauge == null) {
				return;
			}
			
			// Dates are shifted by the time adjustment, and Integers are widened so gauges always
			// see Long. For example, Integer 5 is stored as 5L.
			if (value instanceof Date) {
				value = adjustTime((Date)value);
			} else if (value instanceof Integer) {
				value = ((Integer)value).longValue();
			}
			
			items.put(new StorageItem(gauge, owner, value));
		}
		
		/**
		 * The change record always names only this Putter's owner.
		 */
		public ChangeInfo createChangeInfo(GaugeGroup group) {
			return new ChangeInfo(group, owner);
		}
	}

	/**
	 * Supplies the generic StatsConverter with this storage's time shift, user format, strings and
	 * object-cache lookups.
	 */
	private class StorageStatsConverter extends StatsConverter {
		private RoledUserNameGetter chatUserNameGetter = null;

		public StorageStatsConverter() {
			super(new TranslatorImpl());
		}
		
		@Override
		protected Date adjustTime(Date time) {
			return Storage.this.adjustTime(time);
		}

		@Override
		protected synchronized String strUserFormat(Object o, String fmt) {
			return userFormat.fmt(o, fmt);
		}

		@Override
		protected String strTitleNotAvailable() {
			return com.syratec.ui.Strings.TITLE_NOT_AVAILABLE;
		}
		
		@Override
		protected String strNone() {
			return com.syratec.i18n.Translator.bracket(Strings.TEXT_NONE);
		}
		
		@Override
		protected String getDispositionFieldName(Long dispId, String fcrId) {
			return GaugeNames.getDispositionGaugeName(
					GaugesManager.getInstance().getGauge(fcrId).getGaugeGroup(),
					dispId);
		}		
		
		@Override
		protected boolean isDisposition(Long dispositionId, int flag) {
			SupervisorDispositionValue dispositionValue = Storage.this.objectsCache.getDispositions().findById(dispositionId);
			if (dispositionValue == null) {
				return false;
			}
			
			return FlagsUtil.isSet(dispositionValue.getFlags(), flag);
		}
		
		@Override
		protected ObjectStorage<SupervisorProfileValue> profilesObjectsCache() {
			return Storage.this.objectsCache.getProfiles();
		}

		@Override
		protected ObjectStorage<SupervisorReasonCodeValue> reasonCodesObjectsCache() {
			return Storage.this.objectsCache.getReasonCodes();
		}

		@Override
		protected String getUserFullName(Long id) {
			SupervisorUserValue suv = Storage.this.objectsCache.getUsers().findById(id);
			return suv == null ? null : suv.getFullName();
		}

		/**
		 * Writes the leader, the start time and the participants' names joined with ", ". For
		 * example, two participants give "A, B", and no participants give an empty string.
		 */
		protected <P extends Putter> P updateChatSession(P putter, ChatSessionValue value) {
			putter.put("chat_sessions/leader", getChatUserName(value.getLeader()));
			putter.put("chat_sessions/start_time", value.getStartTime());
			
			List<String> userNames = new ArrayList<String>(value.getParticipants().size());
			for (RoledId userId : value.getParticipants()) {
				userNames.add(getChatUserName(userId));
			}

			putter.put("chat_sessions/participants", StringUtils.join(userNames, ", "));
			return putter;
		}
		
		/**
		 * The name getter is created on first use and is bound to the users storage held by the
		 * objects cache at that moment.
		 */
		private String getChatUserName(RoledId chatUserId) {
			if (chatUserNameGetter == null) {
				chatUserNameGetter = new RoledUserNameGetter(Storage.this.objectsCache.getUsers());
			}
			return chatUserNameGetter.get(chatUserId);
		}
		
		@Override
		protected CampaignItem getCampaignFromStorage(Long id) {
			final SupervisorCampaignValue campaign = Storage.this.objectsCache.getCampaigns().findById(id);
			if (campaign == null) {
				return null;
			}
			return new CampaignItem() {
				@Override
				public long getFlags() {
					return campaign.getFlags();
				}
				
				@Override
				public double getLine2Agent() {
					return campaign.getLine2Agent();
				}
			};
		}
		
		@Override
		protected String getCampaignName(Long id) {
			return Storage.this.objectsCache.getCampaigns().getName(id);
		}
		
	}

	/**
	 * Refreshes the agent's state timing values; the change is reported under AGENT_STATE.
	 */
	synchronized ChangeInfo updateAgentStateDuration(long id, AgentStateValue asv) {
		Log.entering(LOG, Level.TRACE, Storage.class, "updateAgentStateDuration", id, asv);
		
		GaugeOwner agent = owners.get(OwnerKind.AGENTS).get(id);
		OwnedItems agentItems = getItemsFor(agent);
		
		Putter putter = new Putter(agentItems, agent);
		
		statsConverter.updateAgentStateTimes(putter, asv);
		
		return putter.createChangeInfo(GaugeGroup.AGENT_STATE);
	}
	
	synchronized ChangeInfo updateAgentStateSince(long id, AgentStateValue asv) {
		Log.entering(LOG, Level.TRACE, Storage.class, "updateAgentStateSince", id, asv);
		
		GaugeOwner agent = owners.get(OwnerKind.AGENTS).get(id);
		OwnedItems agentItems = getItemsFor(agent);
		
		Putter putter = new Putter(agentItems, agent);
		putter.put("agent/state/stateSince", asv.getStateStart());
		// A reason id of 0 clears the reason-code start time instead of writing the state's
		// reason-code date.
		putter.put("agent/state/reasonCodeSince", asv.getReasonId() == 0 ? null : asv.getReasonCodeStartDate());

		return putter.createChangeInfo(GaugeGroup.AGENT_STATE);
	}
	
	/**
	 * Besides converting the state, records the agent's current call campaign and the full state
	 * for later lookups. It reports a null gauge group rather than a specific one.
	 */
	synchronized ChangeInfo updateAgent(long id, AgentStateValue asv) {
		Log.entering(LOG, Level.TRACE, Storage.class, "updateAgent", id);
		
		GaugeOwner agent = owners.get(OwnerKind.AGENTS).get(id);
		OwnedItems agentItems = getItemsFor(agent);
		
		Putter putter = new Putter(agentItems, agent);
		statsConverter.updateAgent(putter, asv);
		
		// Forgets the agent's call campaign when the state carries none, so a later CAMPAIGN
		// change skips this agent.
		if (asv.getCampaign() != null) {
			callCampaignId.put(asv.getId(), asv.getCampaign());
		} else {
			callCampaignId.remove(asv.getId());
		}
		agentStateMap.put(asv.getId(), asv);
		
		return putter.createChangeInfo(null);
	}
	
	/**
	 * Writes only the SCC status text into the agent's state.
	 */
	synchronized ChangeInfo updateAgent(long id, SccAgentStatus sccStatus) {
		Log.entering(LOG, Level.TRACE, Storage.class, "updateSccAgentState", id);
		
		GaugeOwner agent = owners.get(OwnerKind.AGENTS).get(id);
		OwnedItems agentItems = getItemsFor(agent);
		
		Putter putter = new Putter(agentItems, agent);
		putter.put("agent/state/textState", sccStatus.getStatus());

		return putter.createChangeInfo(GaugeGroup.AGENT_STATE);
	}
	
	/**
	 * Returns an empty string for a null id instead of querying the cache.
	 */
	private String getCampaignName(Long campaignId) {
		return campaignId != null ? getObjectsCache().getCampaigns().getName(campaignId) : "";
	}
	
	synchronized ChangeInfo updateAgent(long id, AgentStatsValue stats) {
		Log.entering(LOG, Level.TRACE, Storage.class, "updateAgent", id);
		
		GaugeOwner agent = owners.get(OwnerKind.AGENTS).get(id);
		OwnedItems agentItems = getItemsFor(agent);
		
		Putter putter = new Putter(agentItems, agent);
		statsConverter.updateAgent(putter, stats);

		return putter.createChangeInfo(GaugeGroup.AGENT_STATS);
	}
	
	/**
	 * Campaign id 0 gets all three stat families and a null group. Any other id gets only the
	 * family chosen by type. For example, id 12 with type 1 writes inbound values and reports
	 * INBOUND_CAMPAIGN_STATS. Any other type writes nothing and returns null.
	 */
	synchronized ChangeInfo updateCampaign(CampaignStatsValue stats, int type) {
		Log.entering(LOG, Level.TRACE, Storage.class, "updateCampaign", stats.getCampaignId(), type);
		
		long id = stats.getCampaignId();
		GaugeOwner campaign = owners.get(OwnerKind.CAMPAIGNS).get(id);
		OwnedItems items = getItemsFor(campaign);
		
		Putter putter = new Putter(items, campaign);

		if (id == 0) {
			statsConverter.updateOutboundCampaign(putter, stats);
			statsConverter.updateInboundCampaign(putter, stats);
			statsConverter.updateAutodialCampaign(putter, stats);

			return putter.createChangeInfo(null);
		} else {
			switch (type) {
			case 0: // outbound stats
				statsConverter.updateOutboundCampaign(putter, stats);
				return putter.createChangeInfo(GaugeGroup.OUTBOUND_CAMPAIGN_STATS);

			case 1: // inbound stats
				statsConverter.updateInboundCampaign(putter, stats);
				return putter.createChangeInfo(GaugeGroup.INBOUND_CAMPAIGN_STATS);

			case 2: // autodial stats
				statsConverter.updateAutodialCampaign(putter, stats);
				return putter.createChangeInfo(GaugeGroup.AUTODIAL_CAMPAIGN_STATS);

			default:
				return null;
			}
		}
	}

	/**
	 * List id 0 also writes the campaign-level values. Every call writes to the campaign-list
	 * owner keyed by the pair (campaign id, list id). For example, (5, 0) updates campaign 5 and
	 * list owner (5, 0). The returned change names only the list owner.
	 */
	synchronized ChangeInfo updateCampaign(CampaignListStatsValue clsv) {
		Log.entering(LOG, Level.TRACE, Storage.class, "updateCampaign", clsv.getCampaignId(), clsv.getListId());
		
		if(clsv.getListId() == 0) {
			GaugeOwner campaign = owners.get(OwnerKind.CAMPAIGNS).get(clsv.getCampaignId());
			OwnedItems items = getItemsFor(campaign);
			
			Putter putter = new Putter(items, campaign);
			statsConverter.updateCampaign(putter, clsv, true);
		} 
		
		CampaignListKey id = new CampaignListKey(clsv.getCampaignId(), clsv.getListId());
		GaugeOwner campaignList = owners.get(OwnerKind.CAMPAIGN_LIST).get(id);
		OwnedItems items = getItemsFor(campaignList);
		Putter putter = new Putter(items, campaignList);
		statsConverter.updateCampaign(putter, clsv, false);

		return putter.createChangeInfo(null);
	}
		
	synchronized ChangeInfo updateCampaign(CampaignStateValue csv) {
		Log.entering(LOG, Level.TRACE, Storage.class, "updateCampaign", csv);
		
		GaugeOwner campaign = owners.get(OwnerKind.CAMPAIGNS).get(csv.getCampaignId());
		OwnedItems items = getItemsFor(campaign);
		
		Putter putter = new Putter(items, campaign);
		statsConverter.updateCampaign(putter, csv);

		// Only states carrying a profile id are kept, because the PROFILE branch re-derives values
		// from them.
		if (csv.getProfileId() != null) {
			campaignStateMap.put(csv.getCampaignId(), csv);
		} else {
			campaignStateMap.remove(csv.getCampaignId());
		}
		
		return putter.createChangeInfo(null);
	}

	/**
	 * Abandon rate is abandoned over abandoned plus connected: 3 abandoned and 9 connected give 3
	 * / 12 = 0.25, and 0 and 0 give 0.0. For campaigns without the outbound flag, or unknown to
	 * the cache, the rate is null and the two prioritization values are empty strings.
	 */
	synchronized ChangeInfo updateCampaign(CampaignPerformanceStatsValue cpsv) {
		Long campaignId = cpsv.getCampaignId();
		Log.entering(LOG, Level.TRACE, Storage.class, "updateCampaign", campaignId);
		
		GaugeOwner campaign = owners.get(OwnerKind.CAMPAIGNS).get(campaignId);
		OwnedItems items = getItemsFor(campaign);
		
		Putter putter = new Putter(items, campaign);
		
	    SupervisorCampaignValue scv = getObjectsCache().getCampaigns().findById(campaignId);
	    
	    // flag 27 marks an outbound campaign
	    boolean isOutbound = scv != null ? FlagsUtil.isSet(scv.getFlags(), 27) : false;
	    
	    long callsAbandoned = cpsv.getCallsAbandoned(); 
	    long callsConnected = cpsv.getCallsConnected();
	    long sum = callsAbandoned + callsConnected;
        if (isOutbound) {
            putter.put("campaign_state/abandonCallRate",
                    sum != 0 ? (double) callsAbandoned / sum : 0.0);
        } else {
            putter.put("campaign_state/abandonCallRate", null);
        }        
        
        if (isOutbound && scv != null) {
    		putter.put("campaign_state/priorityPrioritization", String.valueOf(scv.getDialingPriority()));
    		putter.put("campaign_state/ratioPrioritization", String.valueOf(scv.getDialingRatio()));
	    } else {
    		putter.put("campaign_state/priorityPrioritization", "");
    		putter.put("campaign_state/ratioPrioritization", "");
	    }
		return putter.createChangeInfo(null);
	}

	/**
	 * Writes only the count of active visual IVR sessions, reported under INBOUND_CAMPAIGN_STATS.
	 */
	synchronized ChangeInfo updateCampaign(CampaignManagerStateValue cpmsv) {
		Log.entering(LOG, Level.TRACE, Storage.class, "updateCampaign", cpmsv.getCampaignId());
		
		GaugeOwner campaign = owners.get(OwnerKind.CAMPAIGNS).get(cpmsv.getCampaignId());
		OwnedItems items = getItemsFor(campaign);
		
		Putter putter = new Putter(items, campaign);

		putter.put("campaign/stats/inbound/visualIvrSessions",cpmsv.getActiveVisualIvrs());
		return putter.createChangeInfo(GaugeGroup.INBOUND_CAMPAIGN_STATS);
	}

	synchronized ChangeInfo updateUserSession(UserSessionValue value) {
		Log.entering(LOG, Level.TRACE, Storage.class, "updateUserSession", value);
		
		GaugeOwner session = owners.get(OwnerKind.USER_SESSIONS).get(value.getSessionID());
		OwnedItems items = getItemsFor(session);
		
		Putter putter = new Putter(items, session);

		statsConverter.updateUserSession(putter, value);
		return putter.createChangeInfo(GaugeGroup.ACTIVE_USER_SESSIONS);
	}
	
	/**
	 * Snapshot values keyed by the snapshot's skill id, reported under ACD_STATS.
	 */
	synchronized ChangeInfo updateSkillGroup(SkillGroupSnapshotValue value) {
		Log.entering(LOG, Level.TRACE, Storage.class, "updateSkillGroup", value.getSkillId());
		
		GaugeOwner skill = owners.get(OwnerKind.SKILLS).get(value.getSkillId());
		OwnedItems items = getItemsFor(skill);
		
		Putter putter = new Putter(items, skill);
		statsConverter.updateSkillGroup(putter, value);
		
		return putter.createChangeInfo(GaugeGroup.ACD_STATS);
	}

	synchronized ChangeInfo updateSkillGroup(ACDStatsValue value) {
		Log.entering(LOG, Level.TRACE, Storage.class, "updateSkillGroup", value.getId());
		
		// The owner is chosen by the user group id, not by the stats value's own id that is logged
		// above.
		long id = value.getUserGroupId();
		GaugeOwner skill = owners.get(OwnerKind.SKILLS).get(id);
		OwnedItems items = getItemsFor(skill);
		
		Putter putter = new Putter(items, skill);
		statsConverter.updateSkillGroup(putter, value);
		
		return putter.createChangeInfo(GaugeGroup.ACD_STATS);
	}

	/**
	 * Each station in the group becomes its own owner, and all of them are reported in one change.
	 * A group with no stations yields a change with no owners.
	 */
	synchronized ChangeInfo updateStation(StationGroupValue value) {
		Log.entering(LOG, Storage.class, "updateStation", value.getId());
		
		List<GaugeOwner> ownerz = new ArrayList<GaugeOwner>();

		for (StationValue station : value.getStations()) {
			GaugeOwner owner = owners.get(OwnerKind.STATIONS).get(Long.valueOf(station.getId()));
			OwnedItems items = getItemsFor(owner);
			
			Putter putter = new Putter(items, owner);
			statsConverter.updateStation(putter, value, station);
			
			ownerz.add(owner);
		}
		
		return new ChangeInfo(GaugeGroup.STATIONS, ownerz);
	}

	synchronized ChangeInfo updateChatSession(ChatSessionValue value) {
		Log.entering(LOG, Storage.class, "updateChatSession", value);
		
		GaugeOwner owner = owners.get(OwnerKind.CHAT_SESSIONS).get(value.getChatId());
		OwnedItems items = getItemsFor(owner);
			
		Putter putter = new Putter(items, owner);
		statsConverter.updateChatSession(putter, value);
		
		return putter.createChangeInfo(GaugeGroup.ACTIVE_CHAT_SESSIONS);
	}

	/**
	 * Removes the owner from its kind, then drops its stored values and the converter's
	 * disposition counter for it. An unknown id returns null and changes nothing. Listeners are
	 * not notified here.
	 */
	synchronized GaugeOwner remove(OwnerKind kind, Object id) {
		Log.entering(LOG, Storage.class, "remove", kind, id);
		
		GaugeOwner owner = owners.get(kind).remove(id);
		
		if (owner != null) {
			items.remove(owner);
			statsConverter.removeDispositionCounter(owner.getKind(), id);
		}
		
		return owner;
	}
	
	@Override
	public synchronized void onUserFormatChanged(UserFormat uf) {
		Log.entering(LOG, Storage.class, "onUserFormatChanged", uf);
		
		userFormat = uf;
	}

	@Override
	public synchronized void onObjectStorageChanged(ObjectStorageChangeEvent<NamedIdObject<Long>> event) {
		Log.entering(LOG, Storage.class, "onObjectStorageChanged", event);
		switch (event.getSource().getObjectType()) {
		case DISPOSITION: {
			// Every agent and every campaign owner is reported changed, including campaigns
			// skipped below because the cache no longer has them, since they are added before that
			// check.
			Collection<GaugeOwner> changedOwners = new ArrayList<GaugeOwner>(owners.get(OwnerKind.AGENTS).size());
			
			for (GaugeOwner owner : owners.get(OwnerKind.AGENTS)) {
				GaugeAgent agent = (GaugeAgent) owner;
				OwnedItems agentItems = getItemsFor(agent);
				Putter putter = new Putter(agentItems, agent);
				changedOwners.add(agent);
				
				statsConverter.updateDispositionsAndFCR(putter, 
						"agent/stats/firstCallResolution", 
						OwnerKind.AGENTS, agent.getId(), true);
			}
			
			for (GaugeOwner owner : owners.get(OwnerKind.CAMPAIGNS)) {
				GaugeCampaign campaign = (GaugeCampaign) owner;
				OwnedItems campaignItems = getItemsFor(campaign);
				Putter putter = new Putter(campaignItems, campaign);
				changedOwners.add(campaign);
				
		        SupervisorCampaignValue campaignValue = getObjectsCache().getCampaigns().findById(campaign.getId());
		        if (campaignValue == null) {
		        	continue;
		        }
		        
				// flags 27, 19 and 28 mark outbound, inbound and autodial campaigns
				if (FlagsUtil.isSet(campaignValue.getFlags(), 27)) {
					statsConverter.updateDispositionsAndFCR(putter, 
							"campaign/stats/outbound/firstCallResolution", 
							OwnerKind.CAMPAIGNS, campaign.getId(), true);
				} else if (FlagsUtil.isSet(campaignValue.getFlags(), 19)) {
					statsConverter.updateDispositionsAndFCR(putter, 
							"campaign/stats/inbound/firstCallResolution", 
							OwnerKind.CAMPAIGNS, campaign.getId(), true);
				} else if (FlagsUtil.isSet(campaignValue.getFlags(), 28)) {
					statsConverter.updateDispositionsAndFCR(putter, 
							"campaign/stats/autodial/firstCallResolution", 
							OwnerKind.CAMPAIGNS, campaign.getId(), true);
				}
			}
			
			if (!changedOwners.isEmpty()) {
				fireStorageChanged(null, changedOwners);
			}
			break;
		}
		// Every agent owner is reported, but names are rewritten only for agents still found in
		// the users cache.
		case USER: {
			ObjectStorage<SupervisorUserValue> storage = getObjectsCache().getUsers();
			Collection<GaugeOwner> changedOwners = new ArrayList<GaugeOwner>(storage.getValues().size());
			
			for (GaugeOwner agent : owners.get(OwnerKind.AGENTS)) {
				Long id = ((GaugeAgent) agent).getId();
				OwnedItems agentItems = getItemsFor(agent);
				Putter putter = new Putter(agentItems, agent);
				
		    	SupervisorUserValue user = getObjectsCache().getUsers().findById(id);
		    	if (user != null) {
		    		putter.put("agent/stats/fullName", user.getFullName());
		    		putter.put("agent/state/fullName", user.getFullName());
		    	}
		    	
		    	changedOwners.add(agent);
			}
			
			if (!changedOwners.isEmpty()) {
				fireStorageChanged(null, changedOwners);
			}
			break;
		}
		// All campaign owners are reported. Among agents, only those with a recorded call campaign
		// get their campaign name re-resolved and are reported.
		case CAMPAIGN: {
			ObjectStorage<SupervisorCampaignValue> storage = getObjectsCache().getCampaigns();
			Collection<GaugeOwner> changedOwners = new ArrayList<GaugeOwner>(storage.getValues().size());
			
			for (GaugeOwner campaign : owners.get(OwnerKind.CAMPAIGNS)) {
		    	changedOwners.add(campaign);
			}
			
			for (GaugeOwner agent : owners.get(OwnerKind.AGENTS)) {
				Long id = ((GaugeAgent) agent).getId();
				OwnedItems agentItems = getItemsFor(agent);
				Putter putter = new Putter(agentItems, agent);
				
		    	Long campaignId = callCampaignId.get(id);
		    	if (campaignId != null) {
		    		putter.put("agent/state/campaign", getCampaignName(campaignId));
		    		changedOwners.add(agent);
		    	}
			}
			
			if (!changedOwners.isEmpty()) {
				fireStorageChanged(null, changedOwners);
			}
			break;
		}
		// Only campaigns whose last state was kept, which requires a profile id, get profile
		// values rewritten and are reported.
		case PROFILE: {
			ObjectStorage<SupervisorCampaignValue> storage = getObjectsCache().getCampaigns();
			Collection<GaugeOwner> changedOwners = new ArrayList<GaugeOwner>(storage.getValues().size());
			for (GaugeOwner campaign : owners.get(OwnerKind.CAMPAIGNS)) {
				Long id = ((GaugeCampaign) campaign).getId();
				OwnedItems campaignItems = getItemsFor(campaign);
				Putter putter = new Putter(campaignItems, campaign);
				
		    	CampaignStateValue csv = campaignStateMap.get(id);
		    	if (csv != null) {
					statsConverter.updateCampaignProfile(putter, csv);
					changedOwners.add(campaign);
		    	}
			}
			
			if (!changedOwners.isEmpty()) {
				fireStorageChanged(null, changedOwners);
			}
			break;
		}
		// Agents are touched only when their last state's reason is still known and the event's
		// changed codes include it. Positive ids are checked in the cache and others among the
		// read-only codes. For example, an agent in reason 7, with code 7 among the changed codes
		// and in the cache, gets code 7's name; a read-only code is written as an empty string.
		case REASONCODE: {
			Collection<GaugeOwner> changedOwners = new ArrayList<GaugeOwner>(owners.get(OwnerKind.AGENTS).size());
			
			// Event values are typed as NamedIdObject, so they are cast through Collection<?> to
			// reason-code values.
			@SuppressWarnings("unchecked")
			Collection<SupervisorReasonCodeValue> changedCodes = (Collection<SupervisorReasonCodeValue>) (Collection<?>) event.getValues();
			for (GaugeOwner agent : owners.get(OwnerKind.AGENTS)) {
				Long id = ((GaugeAgent) agent).getId();
				OwnedItems agentItems = getItemsFor(agent);
				Putter putter = new Putter(agentItems, agent);
				
    			AgentStateValue asv = agentStateMap.get(id);
    			if (asv != null) {
            		SupervisorReasonCodeValue original = objectsCache.getReasonCodes().findById(asv.getReasonId());
            		boolean exists = asv.getReasonId() > 0 ? (original != null) : (ReasonCodes.getReadOnlyValueById(asv.getReasonId()) != null);
            		if (exists) {
	            		for (SupervisorReasonCodeValue rc : changedCodes) {
	            			if (rc.getId() == asv.getReasonId()) {
					    		putter.put("agent/state/reasonCode", original != null ? original.getName() : "");
	            				changedOwners.add(agent);
	            			}
	            		}
    				}
    			}
			}

			if (!changedOwners.isEmpty()) {
				fireStorageChanged(null, changedOwners);
			}
			break;
		}
    	default :
    		LOG.warn("Unexpected object type in onObjectStorageChanged()");
    	}
	}
	
	/**
	 * Returns null when no state has been received for the agent.
	 */
	public synchronized Long getAgentCallSkillId(Long agentId) {
		AgentStateValue asv = agentStateMap.get(agentId);
		if (asv == null) {
			return null;
		}
		return asv.getSkill();
	}

	public synchronized Integer getAgentState(Long agentId) {
		AgentStateValue asv = agentStateMap.get(agentId);
		if (asv == null) {
			return null;
		}
		return asv.getState();
	}

	/**
	 * Returns 0 rather than null when no state has been received for the agent.
	 */
	public synchronized Integer getAgentParkedCallsCount(Long agentId, Set<Long> skills) {
		AgentStateValue asv = agentStateMap.get(agentId);
		if (asv == null) {
			return 0;
		}
		return asv.getParkedCallsCountBySkills(skills);
	}
	
	/**
	 * Skill group ids assigned to the user in the cache; returns an empty set for an unknown user.
	 */
	public Set<Long> getUserAssignedSkills(Long userId) {
		Set<Long> list = new HashSet<Long>();
		SupervisorUserValue uv = getObjectsCache().getUsers().findById(userId);
		if (uv != null) {
			for (UserSkillLevelValue level : uv.getUserSkillLevels()) {
				list.add(level.getUserGroupId());
			}
		}
		
		return list;
	}
	
	/**
	 * Returns an empty set for a null id, an unknown user, a missing state or state 0. Otherwise
	 * it returns either all assigned skill groups or the state's active skills, depending on the
	 * user flag.
	 */
	public synchronized Set<Long> getUserLoggedInSkills(Long userId) {
		Set<Long> list = new HashSet<Long>();
		if (userId != null) {
			SupervisorUserValue uv = getObjectsCache().getUsers().findById(userId);
			AgentStateValue asv = agentStateMap.get(userId);
			// state 0 means the agent is not logged in
			if (uv != null && asv != null && asv.getState() != 0) {
				boolean[] myFlags = uv.getFlags();
				// without user flag 53 all assigned skills count, otherwise only the active ones
				if (FlagsUtil.isNotSet(myFlags, 53)) {
					for (UserSkillLevelValue level : uv.getUserSkillLevels()) {
						list.add(level.getUserGroupId());
					}
				} else {
					list.addAll(asv.getActiveSkills());
				}
			}
		}
		return list;
	}
	
	@Override
	public synchronized void addStorageChangeListener(StorageChangeListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	@Override
	public synchronized void removeStorageChangeListener(StorageChangeListener listener) {
		if (listeners.contains(listener)) {
			listeners.remove(listener);
		}
	}

	/**
	 * Notifies listeners of a value change; the group may be null when several groups are
	 * affected.
	 */
	void fireStorageChanged(GaugeGroup group, Collection<GaugeOwner> owners) {
		fireStorageChanged(new ChangeNotifier(new StorageChangeEvent(group, owners)));
	}
	
	void fireOwnersRemoved(Collection<GaugeOwner> owners) {
		fireStorageChanged(new RemoveNotifier(new StorageChangeEvent(null, owners)));
	}
	
	/**
	 * Listeners are called on a copy taken under the lock, so a listener that adds or removes
	 * listeners does not disturb this loop.
	 */
	private void fireStorageChanged(Notifier notifier) {
		List<StorageChangeListener> listenersCopy;
		
		synchronized (this) {
			listenersCopy = new ArrayList<StorageChangeListener>(listeners);
		}
		
		for (StorageChangeListener storageChangeListener : listenersCopy) {
			notifier.notify(storageChangeListener);
		}
	}
	
	/**
	 * Creates and stores an empty OwnedItems on first access, so callers never receive null.
	 */
	private OwnedItems getItemsFor(GaugeOwner owner) {
		OwnedItems result = items.get(owner);

		if (result == null) {
			items.put(owner, result = new OwnedItems());
		}
		
		return result;
	}
	
	@Override
	public StorageItem getValue(GaugeOwner owner, Gauge gauge) {
		OwnedItems ownedItems = items.get(owner);
		return ownedItems != null ? ownedItems.get(gauge) : null;
	}

	private String getAgentName(long id) {
		return getObjectsCache().getUsers().getName(id);
	}

	private String getSkillName(long id) {
		return getObjectsCache().getSkills().getName(id);
	}
	
	/**
	 * Resolves display names only for agents, campaigns and skill groups; any other owner yields
	 * null.
	 */
	public String getOwnerName(GaugeOwner owner) {
		if (owner instanceof GaugeAgent) {
			return getAgentName(((GaugeAgent)owner).getId());
		} else if (owner instanceof GaugeCampaign) {
			return getCampaignName(((GaugeCampaign)owner).getId());
		} else if (owner instanceof GaugeSkillGroup) {
			return getSkillName(((GaugeSkillGroup)owner).getId());
		} else {
			return null;
		}
	}

	public synchronized int count(OwnerKind kind) {
		return owners.get(kind).size();
	}

	public synchronized GaugeOwner at(OwnerKind kind, int index) {
		return owners.get(kind).at(index);
	}

	public synchronized GaugeOwners at(OwnerKind kind) {
		return owners.get(kind);
	}
	
	/**
	 * Clears only the kind's owner list; the items map is not touched here.
	 */
	public synchronized void clear(OwnerKind kind) {
		owners.get(kind).clear();
	}

	/**
	 * Chooses which listener callback receives the event, so one dispatch loop serves both changes
	 * and removals.
	 */
	private abstract static class Notifier {
		protected StorageChangeEvent event;

		public Notifier(StorageChangeEvent event) {
			this.event = event;
		}
		
		public abstract void notify(StorageChangeListener listener);
	}
	
	private static class ChangeNotifier extends Notifier {
		public ChangeNotifier(StorageChangeEvent event) {
			super(event);
		}

		@Override
		public void notify(StorageChangeListener listener) {
			listener.onStorageChange(event);
		}
	}
	
	private static class RemoveNotifier extends Notifier {

		public RemoveNotifier(StorageChangeEvent event) {
			super(event);
		}

		@Override
		public void notify(StorageChangeListener listener) {
			listener.onStorageOwnerRemoved(event);
		}
	}
	
	/**
	 * Result of an update: the gauge group affected, which may be null, and the owners written.
	 */
	static class ChangeInfo {
		final GaugeGroup gaugeGroup;
		final Collection<GaugeOwner> owners;
		
		ChangeInfo(GaugeGroup gaugeGroup, Collection<GaugeOwner> owners) {
			this.gaugeGroup = gaugeGroup;
			// Wraps the caller's collection in a read-only view rather than copying it.
			this.owners = Collections.unmodifiableCollection(owners);
		}

		ChangeInfo(GaugeGroup gaugeGroup, GaugeOwner owner) {
			this.gaugeGroup = gaugeGroup;
			this.owners = Collections.singleton(owner);
		}
	}

	public void setObjectsCache(SupervisorObjectsCache objectsCache) {
		this.objectsCache = objectsCache;
	}

	/**
	 * Falls back to an empty cache, with warnings, when none was set, so lookups made through this
	 * method return empty results instead of failing.
	 */
	public SupervisorObjectsCache getObjectsCache() {
		if (objectsCache == null) {
			LOG.warn("ObjectsCache has not been specified for the statistics storage.");
			objectsCache = new SupervisorObjectsCache();
			LOG.warn("Created empty cache.");
		}
		
		return objectsCache;
	}
	
	public void setTimeAdjustment(long timeAdjustment) {
		this.timeAdjustment = timeAdjustment;
	}
	
	/**
	 * Subtracts the configured offset. For example, 1,000,000 ms with an adjustment of 2,000 gives
	 * 998,000 ms.
	 */
	private Date adjustTime(Date time) {
		return new Date(time.getTime() - timeAdjustment);
	}
	
	
	/**
	 * Routes the converter's translation requests to the UI translators.
	 */
	private static final class TranslatorImpl implements Translator {
		@Override
		public String translateCurrentAction(CurrentAction action) {
			return CampaignPropertiesTranslator.translateCurrentAction(action);
		}
		
		@Override
		public String translateState(int state) {
			return CampaignPropertiesTranslator.translateState(state);
		}
		
		@Override
		public String translateType(CampaignStateValue csv) {
			return CampaignPropertiesTranslator.translateType(csv);
		}

		@Override
		public String translateRole(String role) {
			return RoledUserNameGetter.translateRole(role); 
		}
		
		@Override
		public String translateMode(int mode, boolean isTraining) {
			// In training mode the mode name is placed into the training-mode pattern; otherwise
			// "{0}" returns the name unchanged. Unknown modes log a warning and yield an empty
			// string.
			String fmt = isTraining ? Strings.TEXT_TRAINING_MODE : "{0}";
			switch (mode) {
			case 0: // basic mode
				return MessageFormat.format(fmt, Strings.TEXT_BASIC_MODE);
			case 1: // advanced mode
				return MessageFormat.format(fmt, Strings.TEXT_ADVANCED_MODE);
			default:
				LOG.warn("Unknown campaign mode: " + mode);
				return "";
			}
		}
	}
}
