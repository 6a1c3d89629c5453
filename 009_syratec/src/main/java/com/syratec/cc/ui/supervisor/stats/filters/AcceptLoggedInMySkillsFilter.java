/*
 * Accepts an agent when any skill the agent is currently logged into is also assigned to the
 * supervisor. The supervisor's skills are read from storage once, at construction. Each agent's
 * logged-in skills are looked up again on every verify call.
 */
package com.syratec.cc.ui.supervisor.stats.filters;

import com.syratec.cc.ui.i18n.supervisor.Strings;
import com.syratec.cc.ui.supervisor.storage.GaugeAgent;
import com.syratec.cc.ui.supervisor.storage.GaugeOwner;
import com.syratec.cc.ui.supervisor.storage.Storage;

import java.util.Collections;
import java.util.Set;

public class AcceptLoggedInMySkillsFilter implements StatsDataFilter {

  private final Storage storage;
  private final Set<Long> mySkills;

  public AcceptLoggedInMySkillsFilter(Storage storage, Long supervisorId) {
    this.storage = storage;
    this.mySkills = storage.getUserAssignedSkills(supervisorId);
  }

  @Override
  public boolean verify(GaugeOwner owner) {
    // Any owner that is not a GaugeAgent throws ClassCastException here, so this filter suits only
    // agent gauges.
    GaugeAgent agent = (GaugeAgent) owner;
    Long id = agent.getId();
    // An agent with id 0 is never accepted
    if ((id != null) && (id == 0)) {
      return false;
    }
    Set<Long> loggedIn = storage.getUserLoggedInSkills(id);
    // disjoint is true when the two sets share nothing; for example, logged-in {3, 7} against mine
    // {7} overlap, so the agent is accepted.
    return !Collections.disjoint(loggedIn, mySkills);
  }

  @Override
  public String getName() {
    return Strings.TEXT_MY_SKILLS;
  }

  @Override
  public String getToolTip() {
    return getName();
  }

}
