/*
 * Drives the agent-group filter menu and keeps its list of items in step with the cache. The
 * constructor wraps two storage listeners with SwingInvokerProxy and keeps each one in a field.
 * Agent-group changes rebuild the model's items from the groups that contain the current user and
 * then refresh the check marks. User updates that touch the current user re-read that user's flags
 * to show or hide the all-groups choice.
 */
package com.syratec.cc.ui.supervisor.stats.filters;

import com.syratec.cc.interfaces.supervisor.SupervisorAgentGroupValue;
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

public class AgentGroupsFilterController extends GroupsFilterController<SupervisorAgentGroupValue> {
    
    private final ObjectStorageChangeListener<SupervisorAgentGroupValue> agentGroupsStorageListener;
    private final ObjectStorageChangeListener<SupervisorUserValue> userStorageListener;
    private final SupervisorObjectsCache cache;
    private final Long myUserId;
    
    /**
     * The agent-group storage passed to super becomes the inherited storage read by updateGroups
     * and by the selection dialog; the items are refreshed only when that storage reports a
     * change, not here.
     */
    public AgentGroupsFilterController(GroupsFilterModel model, 
            SupervisorObjectsCache cache, Long myUserId) 
    {
        super(model, cache.getAgentGroups());
        this.cache = cache;
        this.myUserId = myUserId;

        agentGroupsStorageListener = (ObjectStorageChangeListener<SupervisorAgentGroupValue>) SwingInvokerProxy.createProxy(new ObjectStorageChangeListener<SupervisorAgentGroupValue>() {
            public void onObjectStorageChanged(ObjectStorageChangeEvent<SupervisorAgentGroupValue> e) {
                updateGroups();
                update();
            }
        });
        
        cache.getAgentGroups().addWeakListener(agentGroupsStorageListener);

        userStorageListener = (ObjectStorageChangeListener<SupervisorUserValue>) SwingInvokerProxy.createProxy(new ObjectStorageChangeListener<SupervisorUserValue>() {
            public void onObjectStorageChanged(ObjectStorageChangeEvent<SupervisorUserValue> e) {
                onUsersStorageChanged(e);
            }
        });
        
        cache.getUsers().addWeakListener(userStorageListener);
    }

    private void onUsersStorageChanged(
            ObjectStorageChangeEvent<SupervisorUserValue> e) 
    {
        // Only UPDATE events count, and only those whose ids include myUserId; every other event
        // is ignored.
        if(e.getAction() != ObjectStorageChangeEvent.Action.UPDATE) return;
            
        if(e.getIds().contains(myUserId)) {
            SupervisorUserValue me = cache.getUsers().findById(myUserId);
            
            boolean[] myFlags = me.getFlags();

            // flag 60 allows viewing all agent groups
            boolean isAllGroupsAllowed = FlagsUtil.isSet(myFlags, 60);
            
            // When the flag is cleared, the all-groups item is hidden and an active ALL_GROUPS
            // mode falls back to MY_GROUPS.
            setAllGroupsEnabled(isAllGroupsAllowed);       
        }
    }

    /**
     * Makes the model's items equal the groups that contain myUserId, adding new ones with their
     * names before removing stale ones. Example: model {1, 2} with the user now in {2, 3} adds 3
     * and removes 1.
     */
    private void updateGroups() {
        final List<Long> newGroups = new ArrayList<Long>();
        for (SupervisorAgentGroupValue group : storage.getValues()) {
            if(group.containsUser(myUserId)) {
                newGroups.add(group.getId());
            }
        }
        List<GroupsFilterModel.Item> itemsToAdd = new ArrayList<GroupsFilterModel.Item>();
        for(Long id : newGroups) {
            if(!getModel().getItems().contains(id)) {
                itemsToAdd.add(new GroupsFilterModel.Item(id, getGroupName(id)));
            }
        }
        
        List<Long> itemsToRemove = new ArrayList<Long>();
        for(Long id : getModel().getItems()) {
            if(!newGroups.contains(id)) {
                itemsToRemove.add(id);
            }
        }
        getModel().addAllItems(itemsToAdd);
        getModel().removeAllItems(itemsToRemove);
    }
    
    @Override
    protected String getMenuTitle() {
        return Strings.ACTION_VIEW_FILTER_AGENTS_BY_GROUPS;
    }
    
    @Override
    protected String getAllGroupsMenuItemTitle() {
        return Strings.ACTION_VIEW_ALL_GROUPS;
    }

    @Override
    protected String getMyGroupsMenuItemTitle() {
        return Strings.ACTION_VIEW_MY_GROUPS;
    }

    @Override
    protected String getSelectedGroupsMenuItemTitle() {
        return Strings.ACTION_VIEW_INDIVIDUAL_GROUPS;
    }

    @Override
    protected ImageIcon getIcon() {
        // Icon shown on each row of the selection dialog through NodeCellRenderer.
        return CCImageCache.getSingleton().getIcon("resources/images/nodes/AgentGroup/16.png");
    }
}
