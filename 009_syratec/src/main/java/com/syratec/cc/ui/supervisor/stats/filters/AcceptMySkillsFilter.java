/*
 * Delegates verify to an AcceptSelectedSkillsFilter built at construction. That filter gets the
 * ids of the cached skills whose members include the supervisor, together with the caller's
 * chat-session map. The name and tooltip both show the "my skills" text.
 */
package com.syratec.cc.ui.supervisor.stats.filters;

import com.syratec.cc.interfaces.ChatSessionValue;
import com.syratec.cc.interfaces.supervisor.SupervisorUserGroupValue;
import com.syratec.cc.ui.i18n.supervisor.Strings;
import com.syratec.cc.ui.supervisor.SupervisorObjectsCache;
import com.syratec.cc.ui.supervisor.storage.GaugeOwner;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class AcceptMySkillsFilter implements StatsDataFilter {

  private final long myUserId;
  /**
   * Ids of the skills whose member list contains myUserId; the set is empty when the supervisor
   * belongs to none.
   */
  private final Set<Long> mySkills = new HashSet<Long>();
  private final SupervisorObjectsCache cache;
  private StatsDataFilter impl;

  public AcceptMySkillsFilter(long myUserId, SupervisorObjectsCache cache,
      Map<String, ChatSessionValue> chatSessionMap) {
    this.myUserId = myUserId;
    this.cache = cache;
    updateMySkills(chatSessionMap);
  }

  @Override
  public boolean verify(GaugeOwner owner) {
    // When no delegate exists, every owner is rejected instead of a NullPointerException being
    // thrown.
    return impl == null ? false : impl.verify(owner);
  }

  private void updateMySkills(Map<String, ChatSessionValue> chatSessionMap) {
    mySkills.clear();
    for (SupervisorUserGroupValue group : cache.getSkills().getValues()) {
      if (group.containsUser(myUserId)) {
        mySkills.add(group.getId());
      }
    }
    // The set is fully filled before the delegate receives it; the same set object and the
    // caller's map are passed in.
    impl = new AcceptSelectedSkillsFilter(mySkills, cache, chatSessionMap);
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
