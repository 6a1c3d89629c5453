/*
 * Restricts agent gauges to a chosen set of agent groups and lets every non-agent owner through.
 * verify looks the agent up in the user cache and rejects it when it is unknown or lacks the agent
 * role. It accepts the agent as soon as any selected group still found in the cache contains it.
 * The tooltip comes from the base class, which names the groups through getItemById.
 */
package com.syratec.cc.ui.supervisor.stats.filters;

import com.syratec.cc.interfaces.supervisor.SupervisorAgentGroupValue;
import com.syratec.cc.interfaces.supervisor.SupervisorUserValue;
import com.syratec.cc.ui.i18n.supervisor.Strings;
import com.syratec.cc.ui.supervisor.SupervisorObjectsCache;
import com.syratec.cc.ui.supervisor.storage.GaugeAgent;
import com.syratec.cc.ui.supervisor.storage.GaugeOwner;
import com.syratec.inf.interfaces.NamedIdObject;

import java.util.Set;

/**
 * Accepts agent gauges that are included in one or more given agent groups
 */
public class AcceptSelectedAgentGroupsFilter extends AcceptSelectedItemsFilter implements StatsDataFilter {

  public AcceptSelectedAgentGroupsFilter(Set<Long> groups, SupervisorObjectsCache cache) {
    super(groups, cache);
  }

  @Override
  public boolean verify(GaugeOwner owner) {
    // Non-agent owners pass, so a mixed owner list keeps all of its other kinds.
    if (!(owner instanceof GaugeAgent)) {
      return true;
    }
    GaugeAgent agent = (GaugeAgent) owner;
    SupervisorUserValue agentValue = cache.getUsers().findById(agent.getId());
    if ((agentValue == null) || !agentValue.hasAgentRole()) {
      return false;
    }
    // Ids whose group is no longer cached are skipped; an empty selection rejects every agent.
    for (Long id : groups) {
      SupervisorAgentGroupValue group = cache.getAgentGroups().findById(id);
      // Membership is tested with the cached user's id rather than the gauge's id.
      if ((group != null) && group.containsUser(agentValue.getId())) {
        return true;
      }
    }
    return false;
  }

  @Override
  public String getName() {
    return Strings.TEXT_INDIVIDUAL_AGENT_GROUPS;
  }

  @Override
  protected NamedIdObject<Long> getItemById(Long id) {
    return cache.getAgentGroups().findById(id);
  }
}
