/*
 * Batches change reports from a Storage. Each update method forwards to the matching Storage
 * method and folds the returned ChangeInfo, a gauge group plus its owners, into a per-group map.
 * remove records owners that were actually taken out of storage. flush then fires one change
 * notification per group, or a single one when the null group is present, followed by at most one
 * removal notification.
 */
package com.syratec.cc.ui.supervisor.storage;

import com.syratec.cc.interfaces.AgentStateValue;
import com.syratec.cc.interfaces.CampaignListStatsValue;
import com.syratec.cc.interfaces.CampaignManagerStateValue;
import com.syratec.cc.interfaces.CampaignPerformanceStatsValue;
import com.syratec.cc.interfaces.CampaignStateValue;
import com.syratec.cc.interfaces.CampaignStatsValue;
import com.syratec.cc.interfaces.ChatSessionValue;
import com.syratec.cc.interfaces.UserSessionValue;
import com.syratec.cc.ui.supervisor.gauge.GaugeGroup;
import com.syratec.cc.ui.supervisor.gauge.OwnerKind;
import com.syratec.inf.interfaces.ACDStatsValue;
import com.syratec.inf.interfaces.AgentStatsValue;
import com.syratec.inf.interfaces.SkillGroupSnapshotValue;
import com.syratec.inf.interfaces.StationGroupValue;
import com.syratec.scc.data.SccAgentStatus;
import com.syratec.util.Logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

/**
 * Class that collects multiple modifications to storage
 * and sends to the listeners all updated values in one go.
 */
public class StorageUpdater {
  private static final Logger LOG = new Logger(StorageUpdater.class);
  
  private Storage storage = null;

  /**
   * Changed owners per gauge group. Once a null key is present it is the only key, because
   * addUpdate merges all other groups into it.
   */
  private HashMap<GaugeGroup, Collection<GaugeOwner>> updates =
      new HashMap<GaugeGroup, Collection<GaugeOwner>>();

  /**
   * Owners actually removed from storage; unknown ids are logged and left out.
   */
  private final Collection<GaugeOwner> removed = new ArrayList<GaugeOwner>();

  /**
   * The ctor of StorageUpdater
   * @param storage
   */
  public StorageUpdater(Storage storage) {
    this.storage = storage;
  }
  
  /**
   * Sends the collected data to the listeners
   */
  public void flush() {
    // The null group, when present, holds every changed owner, so a single notification covers
    // them all. Owner lists are ArrayLists, so an owner updated twice appears twice.
    if (updates.containsKey(null)) {
      storage.fireStorageChanged(null, updates.get(null));
    } else {
      for (GaugeGroup group : updates.keySet()) {
        storage.fireStorageChanged(group, updates.get(group));
      }
    }

    // Removals are reported after changes, and only if at least one owner was removed.
    if (!removed.isEmpty()) {
      storage.fireOwnersRemoved(removed);
    }
  }
  
  /**
   * A null ChangeInfo adds nothing.
   */
  private void addUpdate(Storage.ChangeInfo info) {
    if (info == null) {
      return;
    }
    
    GaugeGroup group = info.gaugeGroup;
    boolean hasNull = updates.containsKey(null);
    // Example: with {A:[o1], B:[o2]}, an update for null with [o3] turns the map into {null:[o1,
    // o2, o3]}. A later update for group A with [o4] also goes to null, giving [o1, o2, o3, o4].
    if (group == null || hasNull) {
      // merge existing groups into the null group
      if (!hasNull) {
        Collection<GaugeOwner> owners = new ArrayList<GaugeOwner>();
        for (Collection<GaugeOwner> set : updates.values()) {
          owners.addAll(set);
        }
        // A fresh map replaces the old one so that only the null key remains.
        updates = new HashMap<GaugeGroup, Collection<GaugeOwner>>();
        updates.put(null, owners);
      }
      
      // now update is for null group
      updates.get(null).addAll(info.owners);
    } else {
      
      // For a non-null group, owners are appended to that group's list, which is created on first
      // use.
      Collection<GaugeOwner> owners = updates.get(group);
      if (owners == null) {
        updates.put(group, owners = new ArrayList<GaugeOwner>());
      }

      owners.addAll(info.owners);
    }
  }

  /**
   * Each update method from here on hands its value to the Storage method of the same name and
   * batches whatever ChangeInfo it returns.
   */
  public void updateAgentStateDuration(long gaugeId, AgentStateValue asv) {
    addUpdate(storage.updateAgentStateDuration(gaugeId, asv));
  }

  public void updateAgentStateSince(long gaugeId, AgentStateValue asv) {
    addUpdate(storage.updateAgentStateSince(gaugeId, asv));
  }

  public void updateAgent(long gaugeId, AgentStateValue asv) {
    addUpdate(storage.updateAgent(gaugeId, asv));
  }

  public void updateAgent(long gaugeId, SccAgentStatus sccStatus) {
    addUpdate(storage.updateAgent(gaugeId, sccStatus));
  }

  public void updateAgent(long gaugeId, AgentStatsValue stats) {
    addUpdate(storage.updateAgent(gaugeId, stats));
  }

  public void updateCampaign(CampaignStatsValue stats, int mask) {
    addUpdate(storage.updateCampaign(stats, mask));
  }

  public void updateCampaign(CampaignListStatsValue clsv) {
    addUpdate(storage.updateCampaign(clsv));
  }

  public void updateCampaign(CampaignStateValue csv) {
    addUpdate(storage.updateCampaign(csv));
  }

  public void updateCampaign(CampaignManagerStateValue cmsv) {
    addUpdate(storage.updateCampaign(cmsv));
  }

  public void updateCampaign(CampaignPerformanceStatsValue cpsv) {
    addUpdate(storage.updateCampaign(cpsv));
  }

  public void updateUserSession(UserSessionValue value) {
    addUpdate(storage.updateUserSession(value));
  }

  public void updateSkillGroup(SkillGroupSnapshotValue value) {
    addUpdate(storage.updateSkillGroup(value));
  }

  public void updateSkillGroup(ACDStatsValue value) {
    addUpdate(storage.updateSkillGroup(value));
  }

  public void updateStation(StationGroupValue value) {
    addUpdate(storage.updateStation(value));
  }
  
  public void updateChatSession(ChatSessionValue value) {
    addUpdate(storage.updateChatSession(value));
  }

  public void remove(OwnerKind kind, Object id) {
    // A null result means storage held no such owner; that case is only logged, so flush reports
    // only owners that were really removed.
    GaugeOwner removedOwner = storage.remove(kind, id);
    if (removedOwner == null) {
      LOG.warn("Attempted to remove unknown owner: kind=" + kind + ", id=" + id);
    } else {
      removed.add(removedOwner);
    }
  }
}
