/*
 * Pass-through skill filter: verify accepts every owner, and both name and tooltip show the "all
 * skills" text. One shared instance, created when the class initialises, is returned by
 * getInstance.
 */
package com.syratec.cc.ui.supervisor.stats.filters;

import com.syratec.cc.ui.i18n.supervisor.Strings;
import com.syratec.cc.ui.supervisor.storage.GaugeOwner;

public class AcceptAllSkillsFilter implements StatsDataFilter {

  @Override
  public boolean verify(GaugeOwner owner) {
    return true;
  }

  private static final AcceptAllSkillsFilter INSTANCE = new AcceptAllSkillsFilter();

  public synchronized static AcceptAllSkillsFilter getInstance() {
    return INSTANCE;
  }

  @Override
  public String getName() {
    return Strings.TEXT_ALL_SKILLS;
  }

  @Override
  public String getToolTip() {
    return getName();
  }

}
