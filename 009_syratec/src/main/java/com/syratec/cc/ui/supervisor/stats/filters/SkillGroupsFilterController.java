/*
 * Keeps a skills filter menu in step with the skill group storage and with the current user's
 * record, both reached through the supplied SupervisorObjectsCache. The constructor registers two
 * listeners, each wrapped with SwingInvokerProxy.createProxy and registered with addWeakListener.
 * They are kept in final fields, so this controller references them for its whole lifetime. A
 * change to skill groups rebuilds the model's items from the groups that contain the current user,
 * then calls update(). An UPDATE to the current user's record recomputes whether the "all groups"
 * choice is enabled. The remaining methods supply the base controller's menu titles and icon.
 */
package com.syratec.cc.ui.supervisor.stats.filters;

import com.syratec.cc.interfaces.supervisor.SupervisorUserGroupValue;
import com.syratec.cc.interfaces.supervisor.SupervisorUserValue;
import com.syratec.cc.objects.ObjectStorageChangeEvent;
import com.syratec.cc.objects.ObjectStorageChangeListener;
import com.syratec.cc.ui.CCImageCache;
import com.syratec.cc.ui.i18n.supervisor.Strings;
import com.syratec.cc.ui.supervisor.SupervisorObjectsCache;
import com.syratec.inf.interfaces.FlagsUtil;
import com.syratec.ui.SwingInvokerProxy;

import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;

public class SkillGroupsFilterController extends GroupsFilterController<SupervisorUserGroupValue> {
  private final ObjectStorageChangeListener<SupervisorUserGroupValue> skillsStorageListener;
  private final ObjectStorageChangeListener<SupervisorUserValue> userStorageListener;
  private final SupervisorObjectsCache cache;
  private final Long myUserId;

  public SkillGroupsFilterController(GroupsFilterModel model,
      SupervisorObjectsCache cache, Long myUserId) {
    super(model, cache.getSkills());
    this.cache = cache;

    this.myUserId = myUserId;
    
    skillsStorageListener = SwingInvokerProxy.createProxy(new ObjectStorageChangeListener<SupervisorUserGroupValue>() {
      @Override
      public void onObjectStorageChanged(ObjectStorageChangeEvent<SupervisorUserGroupValue> e) {
        SkillGroupsFilterController.this.updateGroups();
        // update() runs after updateGroups so it sees the rebuilt item list.
        SkillGroupsFilterController.this.update();
      }
    });
    cache.getSkills().addWeakListener(skillsStorageListener);
    
    userStorageListener = SwingInvokerProxy.createProxy(new ObjectStorageChangeListener<SupervisorUserValue>() {
      @Override
      public void onObjectStorageChanged(ObjectStorageChangeEvent<SupervisorUserValue> e) {
        SkillGroupsFilterController.this.onUsersStorageChanged(e);
      }
    });
    cache.getUsers().addWeakListener(userStorageListener);
  }
  
  
  /**
   * Ignores every action other than UPDATE, and any UPDATE whose ids do not include myUserId.
   */
  private void onUsersStorageChanged(ObjectStorageChangeEvent<SupervisorUserValue> e) {
    if (e.getAction() == ObjectStorageChangeEvent.Action.UPDATE &&
        e.getIds().contains(myUserId)) {
      boolean[] myFlags = cache.getUsers().findById(myUserId).getFlags();
      // All groups are allowed only when the current user's flag at index 48 is not set, as tested
      // by FlagsUtil.isNotSet.
      boolean isAllGroupsAllowed = FlagsUtil.isNotSet(myFlags, 48);
      setAllGroupsEnabled(isAllGroupsAllowed);
      return;
    }
  }
  
  
  /**
   * Brings the model to exactly the set of groups containing myUserId by diffing, not replacing,
   * the items. For example, if the model holds {1, 2} and the user is in groups {2, 3}, then 3 is
   * added and 1 is removed, while 2 keeps its item.
   */
  private void updateGroups() {
    List<Long> newGroups = new ArrayList<Long>();
    for (SupervisorUserGroupValue group : storage.getValues()) {
      if (group.containsUser(myUserId)) {
        newGroups.add(group.getId());
      }
    }
    
    List<GroupsFilterModel.Item> itemsToAdd = new ArrayList<GroupsFilterModel.Item>();
    for (Long id : newGroups) {
      if (!getModel().getItems().contains(id)) {
        // A new item takes its display name from getGroupName at the moment it is added; names of
        // items already present are not refreshed here.
        itemsToAdd.add(new GroupsFilterModel.Item(id, getGroupName(id)));
      }
    }
    
    List<Long> itemsToRemove = new ArrayList<Long>();
    for (Long id : getModel().getItems()) {
      if (!newGroups.contains(id)) {
        itemsToRemove.add(id);
      }
    }
    
    // Additions are applied before removals; both lists were computed against the model as it was
    // before either change.
    getModel().addAllItems(itemsToAdd);
    getModel().removeAllItems(itemsToRemove);
  }

  @Override
  protected String getMenuTitle() {
    return Strings.ACTION_VIEW_FILTER_BY_SKILLS;
  }

  @Override
  protected String getAllGroupsMenuItemTitle() {
    return Strings.ACTION_VIEW_ALL_SKILLS;
  }

  @Override
  protected String getMyGroupsMenuItemTitle() {
    return Strings.ACTION_VIEW_MY_SKILLS;
  }

  @Override
  protected String getSelectedGroupsMenuItemTitle() {
    return Strings.ACTION_VIEW_INDIVIDUAL_SKILL;
  }

  @Override
  protected ImageIcon getIcon() {
    return CCImageCache.getSingleton().getIcon("resources/images/skill.png");
  }
}
