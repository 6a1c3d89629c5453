/*
 * Keeps the running statistics of one campaign on top of the windowed statistics of its
 * CommonStats base. It holds a live value holder whose listeners are told of changes, per-list
 * statistics, a manager state value that counts active visual IVRs, the set of available agents,
 * and, for outbound campaigns only, a CampaignPerformanceStats that gets the same updates, resets,
 * modifications and removal. Update methods change these parts and clear the matching sent flags;
 * the getUnsent methods copy out what changed and set the flags again. Campaign id 0 starts as
 * sent and stays so after forceResend.
 */
package com.syratec.inf.stats;

import com.syratec.cc.interfaces.AgentStateDetails;
import com.syratec.cc.interfaces.CampaignListStatsValue;
import com.syratec.cc.interfaces.CampaignManagerStateValue;
import com.syratec.cc.interfaces.CampaignPerformanceStatsPeriod;
import com.syratec.cc.interfaces.CampaignPerformanceStatsProps;
import com.syratec.cc.interfaces.CampaignPerformanceStatsValue;
import com.syratec.cc.interfaces.CampaignStatsValue;
import com.syratec.inf.interfaces.CampaignStatsListener;
import com.syratec.inf.interfaces.CampaignStatsUtil;
import com.syratec.inf.interfaces.IdGen;
import com.syratec.inf.interfaces.StatsValue;
import com.syratec.inf.interfaces.StatsWindow;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.naming.NamingException;

import org.jboss.logging.Logger;

class CampaignStats extends CommonStats {
  private static final Logger                        log                            = Logger.getLogger( CampaignStats.class );
  
  private Long                                       campaignId                     = null;
  private Long                                       domainId                       = null;
  private Long                                       partitionId                    = null;
  private ConnectionSupplier                     connSupplier                   = null;
  /**
   * False means the list statistics changed since getUnsentListStats last handed them out.
   */
  private boolean                                    listStatsSent                  = false;
  private CampaignListStats                          listStats                      = null;
  private final CampaignPerformanceStats             campaignPerformanceStats;
  /**
   * isSent needs both this and the inherited sent flag; within this class it only becomes true
   * when the campaign id is 0.
   */
  protected boolean                                  runtimeSent                    = false;
  private CampaignStatsOptions                       options                        = null;
  /**
   * Replaced by a clone of the stored window-type-0 record when one is loaded.
   */
  private CampaignStatsValueHolder                   liveStats                      = null;
  /**
   * Ids of agents counted as available; its size is pushed into listStats after each change.
   */
  private final Set<Long>                            availableAgents                 = new HashSet<>();
  private CampaignManagerStateValue                  stateValue                     = null;
  private boolean                                    stateValueSent                 = true;
  /**
   * Set by removeFromDB; after that, flush only logs and queues nothing.
   */
  private boolean                                    removedFlag                    = false;
  
  public long getCampaignId() {
    return campaignId;
  }
  
  @Override
  public boolean isSent() {
    return sent && runtimeSent;
  }

  @Override
  public boolean isSaved() {
    return saved;
  }

  @Override
  public synchronized void forceResend(Set<StatsWindow> windows) {
    super.forceResend(windows);
    if (campaignPerformanceStats != null) {
      campaignPerformanceStats.forceResend(windows);
    }
    
    runtimeSent = (campaignId.longValue() == 0);
    listStatsSent = (campaignId.longValue() == 0);
    stateValueSent = (campaignId.longValue() == 0);
  }
  
  /**
   * Map keys are minutes, so key 15 asks for a 900000 ms interval, with at most one value per call
   * and both the all-lists and individual-list values added to that key's vector. This runs only
   * when something changed or listStats.checkInterval() says so, and then marks the list
   * statistics sent.
   */
  public synchronized void getUnsentListStats(Map<Integer, Vector<CampaignListStatsValue>> map) {
    if (!listStatsSent || listStats.checkInterval()) {
      for (Map.Entry<Integer, Vector<CampaignListStatsValue>> entry : map.entrySet()) {
        listStats.getStats(entry.getValue(), entry.getKey().intValue() * 60 * 1000, 1, true, true);
      }
      listStatsSent = true;
    }
  }
  
  /**
   * Reads list statistics on demand without touching listStatsSent.
   */
  public synchronized void getListStats(List<CampaignListStatsValue> list, int interval, int maxCount, boolean
      includeAllLists,
      boolean includeIndividualLists) {
    listStats.getStats(list, interval, maxCount, includeAllLists, includeIndividualLists);
  }
  
  /**
   * Adds a new value built from the current state only once per change; later calls add nothing
   * until onCampaignVisualIvrEvent clears the flag again.
   */
  public synchronized void getUnsentStateValues(Vector<CampaignManagerStateValue> vec) {
    if (!stateValueSent) {
      vec.add(new CampaignManagerStateValue(stateValue));
      stateValueSent = true;
    }
  }
  
  /**
   * When a stored window-type-0 record arrives, a clone of it becomes the live holder; the base
   * then decides whether to keep the record, and a false result makes loadFromDB delete that row.
   */
  @Override
  protected boolean loadedFromDB(BaseStatsValueHolder value) {
    // window type 0 holds the live values
    if (value.getWindowType() == 0) {
      liveStats = (CampaignStatsValueHolder) value.cloneForSend();
    }
    return super.loadedFromDB(value);
  }
  
  /**
   * Moves the active visual IVR count by one: a count of 3 becomes 4 on connect or 2 on
   * disconnect.
   */
  public synchronized void onCampaignVisualIvrEvent(boolean wasConnected) {
    int value = wasConnected ? +1 : -1;
    stateValue.setActiveVisualIvrs(stateValue.getActiveVisualIvrs() + value);
    stateValueSent = false;
  }

  /**
   * Every event changes the live values, but only call events notify listeners.
   */
  public synchronized void updateLiveStats(StatsUpdateEvent event) {
    event.apply(liveStats);
    if (event instanceof CallStatsUpdateEvent) {
      notifyListeners();
    }
  }
  
  /**
   * Builds one CampaignStatsValue from the live holder and hands that same object to every
   * listener; it runs while the caller holds this object's lock.
   */
  private void notifyListeners() {
    CampaignStatsValue vi = new CampaignStatsValue(liveStats.getValue());
    Iterator<CampaignStatsListener> i = listeners.iterator();
    for (; i.hasNext();) {
      CampaignStatsListener listener = i.next();
      listener.onCampaignStatsChanged(vi);
    }
  }
  
  /**
   * Resets the live values to the given time and always notifies listeners, even with nothing new
   * to report.
   */
  public synchronized void resetLiveStats(long timeStamp) {
    liveStats.reset(timeStamp, false);
    notifyListeners();
  }
  
  /**
   * A HashSet, so adding the same listener twice keeps a single registration.
   */
  private Set<CampaignStatsListener> listeners = new HashSet<>();
  
  public synchronized void addListener(CampaignStatsListener listener) {
    listeners.add(listener);
  }
  
  public synchronized void removeListener(CampaignStatsListener listener) {
    listeners.remove(listener);
  }

  /**
   * Returns the value of a cloneForSend copy, so callers never get the live holder itself.
   */
  public synchronized CampaignStatsValue getLiveStats() {
    return ((CampaignStatsValueHolder) liveStats.cloneForSend()).getValue();
  }

  /**
   * For SINCE_MIDNIGHT, builds a window of type 3 at the requested hour offset and builds the
   * result from that day's base statistics. Every other period goes to the performance stats,
   * which gives null for campaigns that are not outbound.
   */
  public synchronized CampaignPerformanceStatsValue getPerformanceStatsValue(CampaignPerformanceStatsProps props) {
    if (props.period == CampaignPerformanceStatsPeriod.SINCE_MIDNIGHT) {
      StatsWindow scope = new StatsWindow(3, props.getHourOffset(), 0);
      // we get currentDay stats again, because we need to use resetTime and total calls here
      CampaignStatsValue stats = (CampaignStatsValue) getCurrentDayStats(scope).getValue();
      return new CampaignPerformanceStatsValue(null, 3, scope.getHourOffset(),
          stats.getResetTime(),
          stats.getTotalCalls(), partitionId, stats.getCallsAbandoned(), stats.getCallsConnected(), campaignId);
    } else {
      return (campaignPerformanceStats != null ? campaignPerformanceStats.getFullCampaignPerformanceStatsValue() : null);
    }
  }

  public synchronized CampaignPerformanceStats getPerformanceStats() {
    return campaignPerformanceStats;
  }
  
  private IdGen idFactory = null;
  
  /**
   * The state value, list stats and live holder are built before init and loadFromDB, because
   * loading can replace liveStats. The performance stats are created last and only when
   * isCampaignOutbound is TRUE; null counts as not outbound.
   */
  CampaignStats(Long id, CustomerInfo customerInfo, ConnectionSupplier connSupplier, CampaignStatsOptions options,
      boolean load,
      Boolean isCampaignOutbound) throws NamingException {
    this.options = options;
    if (options == null)
      throw new NullPointerException();
    campaignId = id;
    domainId = customerInfo.getDomainId();
    partitionId = customerInfo.getPartitionId();
    this.connSupplier = connSupplier;
    idFactory = customerInfo.getIdFactory();
    
    stateValue = new CampaignManagerStateValue(campaignId.longValue());
    listStats = new CampaignListStats(campaignId);
    
    // Campaign 0 begins with its runtime and state values already counted as sent.
    runtimeSent = (campaignId.longValue() == 0);
    stateValueSent = (campaignId.longValue() == 0);
    
    CampaignStatsValue liveStatsValue = new CampaignStatsValue();
    liveStatsValue.setCampaignId(campaignId);
    liveStats = new CampaignStatsValueHolder(idFactory, liveStatsValue, options);
    
    init();
    
    if (load)
      loadFromDB();
    
    if (isCampaignOutbound == null || !isCampaignOutbound.booleanValue()) {
      campaignPerformanceStats = null;
    } else {
      campaignPerformanceStats = new CampaignPerformanceStats(campaignId, customerInfo, connSupplier, load);
    }
  }
  
  /**
   * Swaps the options while holding the lock of the previous options object, not this one. Holders
   * created after the swap get the new object; those already built were given the earlier one.
   */
  public void setOptions(CampaignStatsOptions options) {
    if (options == null)
      throw new NullPointerException();
    CampaignStatsOptions oldOptions = this.options;
    synchronized (oldOptions) {
      this.options = options;
    }
  }
  
  /**
   * Ignored for campaign 0. Otherwise, when addListStats reports a change, both the list flag and
   * the main sent flag are cleared.
   */
  public synchronized void updateListStats(Collection<CampaignListStatsValue> values) {
    if (campaignId.longValue() != 0 && addListStats(values)) {
      listStatsSent = false;
      sent = false;
    }
  }
  
  @Override
  public void modify(StatsModifier modifier) {
    super.modify(modifier);
    if (campaignPerformanceStats != null) {
      campaignPerformanceStats.modify(modifier);
    }
    modifier.apply(liveStats);
  }
  
  @Override
  protected BaseStatsValueHolder createEmptyStatsValue(int type, long resetTime) {
    CampaignStatsValue value = new CampaignStatsValue();
    value.setWindowType(StatsValue.getWindowType(type));
    value.setHourOffset(StatsValue.getHourOffset(type));
    value.setCampaignId(campaignId);
    value.setPartitionId(partitionId);
    CampaignStatsValueHolder holder = new CampaignStatsValueHolder(idFactory, value, options);
    holder.reset(resetTime, false); // we do not log here, as the total calls is set to zero, and this
                                    // was causing log messages.
    holder.setSaved();
    return holder;
  }
  
  @Override
  public synchronized void flush(Collection<BaseStatsValueHolder.QueryData> queries) {
    if (removedFlag) {
      log.info("StatsManager Error: Trying to save removed statistics for campaign " + campaignId);
    } else {
      getUnsavedStatsValues(queries);
    }
  }
  
  /**
   * Wraps a stored row in a holder that uses the current options before passing it to the holder
   * overload.
   */
  public synchronized boolean loadedFromDB(CampaignStatsValue v) {
    CampaignStatsValueHolder vh = new CampaignStatsValueHolder(idFactory, v, options);
    return loadedFromDB(vh);
  }
  
  /**
   * Adds the values and always reports a change; updateListStats relies on that result.
   */
  protected boolean addListStats(Collection<CampaignListStatsValue> values) {
    listStats.add(values);
    return true;
  }
  
  @Override
  public synchronized void reset(long timeStamp) {
    super.reset(timeStamp);
    if (campaignPerformanceStats != null) {
      campaignPerformanceStats.reset(timeStamp);
    }
    listStats.reset();
    listStatsSent = false;
    sent = false;
  }
  
  /**
   * Reads every stored row for this campaign and partition and deletes in one call the rows the
   * base rejected as duplicates. Errors are logged, not thrown, so construction goes on with
   * whatever loaded.
   */
  protected void loadFromDB() {
    if (log.isDebugEnabled()) {
      log.debug("CampaignStats.loadFromDB( campaignId=" + campaignId + " )");
    }
      try {
        Collection<CampaignStatsValue> values = CampaignStatsUtil.getByCampaignId(campaignId, partitionId, connSupplier);
        log.debug("found " + values.size() + " records ");
        List<CampaignStatsValue> recordsToDelete = new ArrayList<>();
        for (CampaignStatsValue v : values) {
          if (!loadedFromDB(v)) {
            recordsToDelete.add(v);
          }
        }
        if (!recordsToDelete.isEmpty()) {
          log.warn("removing " + recordsToDelete.size() + " duplicate campaign statistics records");
          CampaignStatsUtil.deleteValues(recordsToDelete, connSupplier);
        }
      } catch (Exception e) {
        log.error("exception while loading campaign stats: ", e);
      }
  }
  
  @Override
  synchronized void removeFromDB() {
    removedFlag = true;
    setModifiedFlagForAll();
    List<CampaignStatsValue> values = getUnsavedStatsValues(null);
    try {
      if (log.isDebugEnabled()) {
        log.debug("removing " + values.size() + " campaign statistics records for campaign " + campaignId);
      }
      CampaignStatsUtil.deleteValues(values, connSupplier);
      if (campaignPerformanceStats != null) {
        campaignPerformanceStats.removeFromDB();
      }
    } catch (Exception e) {
      log.error("Exception while removing stats for campaign " + campaignId, e);
    }
  }
  
  @Override
  public synchronized void update(StatsUpdateEvent event) {
    if (event instanceof AgentStateUpdateEvent) {
      AgentStateUpdateEvent e = (AgentStateUpdateEvent) event;
      boolean removed = !e.newStateDetails.getAssignedCampaigns().contains(campaignId);
      updateStatsForAgentStateChange(e.getAgentId(), e.getOldState(), e.getNewState(), e.getTimestamp(), removed);
    }
    super.update(event);
    if (campaignPerformanceStats != null) {
      campaignPerformanceStats.update(event);
    }
  }
  
  /**
   * Only drops the id; the count in listStats stays as it was until the next agent state change.
   */
  void removeAgentFromStateMap(Long agentId) {
    availableAgents.remove(agentId);
  }
  
  /**
   * Acts only when availability flips or the agent left the campaign. For example, an agent absent
   * from the set who moves to state 1 and ready is added, the size becomes 1, and if listStats
   * reports a new count, both sent flags are cleared.
   */
  private void updateStatsForAgentStateChange(Long agentId, AgentStateDetails oldDetails, AgentStateDetails newDetails,
      long timestamp, boolean removedFromCampaign) {
    boolean currentAvailable = availableAgents.contains(agentId);
    // state 1 together with ready-for-calls counts as available
    boolean newAvailable = (newDetails.getState() == 1)
        && newDetails.isReadyForCalls();
    if ((currentAvailable != newAvailable) || (removedFromCampaign)) {
      if (removedFromCampaign) {
        if (log.isDebugEnabled())
          log.debug("CampaignStats: agent " + agentId + " has been removed from campaign " + campaignId);
        availableAgents.remove(agentId);
      } else if (newAvailable) {
        availableAgents.add(agentId);
      } else {
        availableAgents.remove(agentId);
      }
      int count = availableAgents.size();
      if (listStats.setAvailableAgentsCount(count)) {
        listStatsSent = false;
        sent = false;
      }
    }
  }

  public Long getPartition() {
    return partitionId;
  }
}
