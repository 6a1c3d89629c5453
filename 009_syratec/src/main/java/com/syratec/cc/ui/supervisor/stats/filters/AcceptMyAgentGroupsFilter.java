/*
 * Accepts agents in any agent group that contains the supervisor. At construction it collects
 * those group ids from the cache and wraps them in an AcceptSelectedAgentGroupsFilter, to which
 * verify delegates. updateMyAgentGroups runs only from the constructor, so group changes made
 * later are not picked up.
 */
package com.syratec.cc.ui.supervisor.stats.filters;

import com.syratec.cc.interfaces.supervisor.SupervisorAgentGroupValue;
import com.syratec.cc.ui.i18n.supervisor.Strings;
import com.syratec.cc.ui.supervisor.SupervisorObjectsCache;
import com.syratec.cc.ui.supervisor.storage.GaugeOwner;

import java.util.HashSet;
import java.util.Set;

public class AcceptMyAgentGroupsFilter implements StatsDataFilter {

  private final long myUserId;

  private Set<Long> myAgentGroups = new HashSet<Long>();
  private SupervisorObjectsCache cache;
  private StatsDataFilter impl;

  public AcceptMyAgentGroupsFilter(long myUserId, SupervisorObjectsCache cache) {
    this.myUserId = myUserId;
    this.cache = cache;
    updateMyAgentGroups();
  }

  @Override
  public boolean verify(GaugeOwner owner) {
    return impl.verify(owner);
  }

  private void updateMyAgentGroups() {
    myAgentGroups.clear();
    for (SupervisorAgentGroupValue group : cache.getAgentGroups().getValues()) {
      if (group.containsUser(myUserId)) {
        myAgentGroups.add(group.getId());
      }
    }
    // The delegate stores a reference to myAgentGroups itself, not a copy, so clearing and
    // refilling this set changes what the delegate checks.
    impl = new AcceptSelectedAgentGroupsFilter(myAgentGroups, cache);
  }

  @Override
  public String getName() {
    return Strings.TEXT_MY_AGENT_GROUPS;
  }

  @Override
  public String getToolTip() {
    return getName();
  }
}
