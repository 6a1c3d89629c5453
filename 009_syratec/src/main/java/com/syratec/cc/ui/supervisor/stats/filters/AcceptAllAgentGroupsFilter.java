/*
 * Pass-through agent-group filter: verify accepts every owner, and both name and tooltip show the
 * "all agent groups" text. One shared instance, created when the class initialises, is returned by
 * getInstance.
 */
package com.syratec.cc.ui.supervisor.stats.filters;

import com.syratec.cc.ui.i18n.supervisor.Strings;
import com.syratec.cc.ui.supervisor.storage.GaugeOwner;

public class AcceptAllAgentGroupsFilter implements StatsDataFilter {

  @Override
  public boolean verify(GaugeOwner owner) {
    return true;
  }

  private static final AcceptAllAgentGroupsFilter INSTANCE = new AcceptAllAgentGroupsFilter();

  public synchronized static AcceptAllAgentGroupsFilter getInstance() {
    return INSTANCE;
  }

  @Override
  public String getName() {
    return Strings.TEXT_ALL_AGENT_GROUPS;
  }

  @Override
  public String getToolTip() {
    return getName();
  }
}
