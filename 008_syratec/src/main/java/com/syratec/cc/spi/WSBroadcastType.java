/*
 * Sends a supervisor's chat broadcast to a chosen audience. convert maps an int code to one of six
 * constants, and each constant's procces picks recipients from the session's object cache and
 * sends through the given WSChat. The skill and group cases share two helpers. Each helper first
 * gathers a de-duplicated set of user ids and only then sends one message per user, so a lookup
 * failure is thrown before any message goes out.
 */
package com.syratec.cc.spi;

import com.syratec.cc.interfaces.AgentGroupFullValue;
import com.syratec.cc.interfaces.CCUtils;
import com.syratec.cc.interfaces.RoledId;
import com.syratec.cc.interfaces.UserGroupFullValue;
import com.syratec.cc.interfaces.UserSkillLevelValue;
import com.syratec.cc.jms.ChatException;
import com.syratec.cc.jms.WSChat;
import com.syratec.cc.objects.ObjectStorage;
import com.syratec.inf.interfaces.UserKeyValue;
import com.syratec.inf.interfaces.UserValue;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.apache.log4j.Logger;

public enum WSBroadcastType {
    //0
    ALL {
        @Override
        void procces(CCExtendedSupervisorSessionImpl session, WSChat chat, Long spec_id, String text) throws ChatException {
            // Sent once to the whole chat, with no per-user lookup.
            chat.sendMessage(text);
        }
    },

    //1
    MY_SKILLS {
        @Override
        void procces(CCExtendedSupervisorSessionImpl session, WSChat chat, Long spec_id, String text) throws ChatException {
            UserValue myValue = session.getObjectsCache().getUsers().findById(session.getUserId());
            Collection<UserSkillLevelValue> skillLevels = myValue.getUserSkillLevels();
            // A set is used so that a group id shared by several skill levels is passed only once.
            Set<Long> skillIds = new HashSet<>();
            for (UserSkillLevelValue value : skillLevels) {
                skillIds.add(value.getUserGroupId());
            }
            sendBroadcast2Skills(session, chat, skillIds, text);
        }
    },

    //2
    SPEC_SKILL {
        @Override
        void procces(CCExtendedSupervisorSessionImpl session, WSChat chat, Long spec_id, String text) throws ChatException {
            // The single requested id goes through the shared helper, so an id absent from the
            // skills cache raises ChatException.
            sendBroadcast2Skills(session, chat, Collections.singleton(spec_id), text);
        }
    },

    //3
    MY_AGENT_GROUPS {
        @Override
        void procces(CCExtendedSupervisorSessionImpl session, WSChat chat, Long spec_id, String text) throws ChatException {
            // Every cached agent group is passed in, and the helper keeps only the groups whose
            // members include this supervisor.
            sendBroadcast2Groups(session, chat, session.getObjectsCache().getAgentGroups().getValues(), text);
        }
    },

    //4
    SPEC_AGENT_GROUP {
        @Override
        void procces(CCExtendedSupervisorSessionImpl session, WSChat chat, Long spec_id, String text) throws ChatException {
            AgentGroupFullValue group = session.getObjectsCache().getAgentGroups().findById(spec_id);
            if (group == null) {
                throw new ChatException("Group with groupId=" + spec_id + " has not found");
            }
            sendBroadcast2Groups(session, chat, Collections.singleton(group), text);
        }
    },

    //5
    UNKONWN {
        @Override
        void procces(CCExtendedSupervisorSessionImpl session, WSChat chat, Long spec_id, String text) throws ChatException {
            LOG.warn("WSBroadcastType.procces() of UNKONWN type is invoked by session=" + session.toString() + " spec_id=" + spec_id + " text=" + text);
        }
    };

    private static final Logger LOG = Logger.getLogger(WSBroadcastType.class);

    public static WSBroadcastType convert(int type) {
        // Codes map by declaration position, so reordering the constants changes what each code
        // means. For example, 4 gives SPEC_AGENT_GROUP, -1 or 6 give UNKONWN, and 5 also reaches
        // UNKONWN through its own position.
        if (type < 0 || type >= values().length) {
            return UNKONWN;
        }
        return values()[type];
    }

    private static void sendBroadcast2Skills(CCExtendedSupervisorSessionImpl session, WSChat chat, Set<Long> skillIds, String text) throws ChatException {
        Set<Long> users = new HashSet<Long>();
        ObjectStorage<UserGroupFullValue> cacheSkills = session.getObjectsCache().getSkills();
        // Every skill is resolved before any send, so a missing id throws while nothing has been
        // delivered yet. A user who is in two requested skills lands in the set once.
        for (Long id : skillIds) {
            UserGroupFullValue skill = cacheSkills.findById(id);
            if (skill == null) {
                throw new ChatException("Skill with skillId=" + id + " has not found");
            } else {
                for (UserKeyValue user : skill.getUserKeys()) {
                    users.add(user.getId());
                }
            }
        }
        for (Long userId : users) {
            // Each recipient is addressed with the Agent role and receives the whole requested
            // skill id set.
            chat.sendSkillMessage(text, new RoledId(userId, "Agent"), skillIds);
        }
    }

    private static void sendBroadcast2Groups(CCExtendedSupervisorSessionImpl session, WSChat chat, Collection<AgentGroupFullValue> groups, String text) throws ChatException {
        Set<Long> users = new HashSet<>();
        ObjectStorage<UserValue> cacheUsers = session.getObjectsCache().getUsers();
        for (AgentGroupFullValue group : groups) {
            // Groups that do not list the supervisor's own user id are skipped.
            if (group.getUsers().contains(session.getUserId())) {
                for (Long id : group.getUsers()) {
                    // Only members whose cached user record has the Agent role are kept, and the
                    // set stops a member of two groups from being messaged twice.
                    if (CCUtils.userHasAnyRole(cacheUsers.findById(id), "Agent")) {
                        users.add(id);
                    }

                }
            }
        }
        for (Long userId : users) {
            chat.sendAgentGroupMessage(text, new RoledId(userId, "Agent"));
        }
    }

    abstract void procces(CCExtendedSupervisorSessionImpl session, WSChat chat, Long specId, String text) throws ChatException;
}
