/*
 * Turns the destination chosen in the broadcast dialog into send calls on a
 * BroadcastMessageDialogCallback, which also supplies the objects cache and the current user's id.
 * Skill and agent-group choices fan out to one call per recipient, wrapped as an "Agent" RoledId,
 * while the all-users choice is a single broadcast call.
 */
package com.syratec.cc.ui.supervisor;

import com.syratec.cc.interfaces.RoledId;
import com.syratec.cc.interfaces.UserSkillLevelValue;
import com.syratec.cc.interfaces.supervisor.SupervisorAgentGroupValue;
import com.syratec.cc.interfaces.supervisor.SupervisorUserGroupValue;
import com.syratec.cc.interfaces.supervisor.SupervisorUserValue;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Depending on the source, user has possibility to select different targets
 * for message sending: all users, users from his skills or agent groups, users
 * from some skill, etc.
 */
public class BroadcastMessageDialogListenerImpl implements BroadcastMessageDialogListener {
    private final BroadcastMessageDialogCallback callback;

    public BroadcastMessageDialogListenerImpl(BroadcastMessageDialogCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onOk (String text, BroadcastMessageDialog.CustomComboBoxItem item) {
        // A null text ends the call without sending anything.
        if (text == null) {
            return;
        }

        // Recipient ids are collected as a set, so a user reached through several skills or groups
        // is messaged once.
        Set<Long> users = new HashSet<Long>();
        SupervisorUserValue myValue = callback.getObjectsCache().getUsers().findById(callback.getUserId());

        switch (item.getType()) {
        // Example: my skill 1 with users {10, 11} and skill 2 with {11, 12} yield recipients {10,
        // 11, 12}, each sent one message carrying skill ids {1, 2}.
        case MY_SKILLS:
            Set<Long> skillIds = new HashSet<Long>();
            for(UserSkillLevelValue value : myValue.getUserSkillLevels()) {
                users.addAll(callback.getObjectsCache().getSkills().
                        findById(value.getUserGroupId()).getUsers());
                skillIds.add(value.getUserGroupId());
            }
            for(Long userId : users) {
                callback.sendSkillMessage(text, new RoledId(userId,
                        "Agent"), skillIds);
            }
            break;
        case SKILL:
            SupervisorUserGroupValue skill = callback.getObjectsCache().
                    getSkills().findById(item.getId());
            Set<Long> skillId = Collections.singleton(skill.getId());
            for (Long userId : skill.getUsers()) {
                callback.sendSkillMessage(text, new RoledId(userId,
                        "Agent"), skillId);
            }
            break;
        case ALL_USERS:
            callback.sendBroadcastMessage(text);
            break;
        case MY_AGENT_GROUPS:
            for(SupervisorAgentGroupValue group : callback.getObjectsCache().
                    getAgentGroups().getValues()) {
                // Only groups the current user belongs to count, and only their members with the
                // agent role become recipients.
                if (group.containsUser(callback.getUserId())) {
                    for(long id : group.getUsers()) {
                        if (callback.getObjectsCache().getUsers().findById(id).hasAgentRole()) {
                            users.add(id);
                        }
                    }
                }
            }
            for(Long userId : users) {
                callback.sendAgentGroupMessage(text, new RoledId(userId, "Agent"));
            }
            break;
        case AGENT_GROUP:
            SupervisorAgentGroupValue group = callback.getObjectsCache().getAgentGroups().
                    findById(item.getId());
            // A single chosen group is messaged only if the current user is a member of it;
            // otherwise nothing is sent.
            if (group.containsUser(callback.getUserId())) {
                for(long id : group.getUsers()) {
                    if (callback.getObjectsCache().getUsers().findById(id).hasAgentRole()) {
                        callback.sendAgentGroupMessage(text, new RoledId(id, "Agent"));
                    }
                }
            }
            break;
        }
    }
}
