/*
 * Static lookups that turn a cached user's skill or agent-group memberships into caller-defined
 * values. Each throws ObjectNotFoundException when the user ID is not in the cache.
 */
package com.syratec.cc.spi;

import com.syratec.cc.interfaces.AgentGroupFullValue;
import com.syratec.cc.interfaces.UserGroupFullValue;
import com.syratec.cc.interfaces.UserSkillLevelValue;
import com.syratec.cc.objects.ObjectStorage;
import com.syratec.inf.interfaces.UserValue;

import java.util.Collection;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.ejb.ObjectNotFoundException;

public class UserSessionUtil {

    private UserSessionUtil() {
    }

    public static <T> Collection<T> getUserSkills(long userId, CCObjectsCache cache, Function<UserGroupFullValue, T> converter) throws ObjectNotFoundException {
        UserValue user = cache.getUsers().findById(userId);
        if (user == null) {
            throw new ObjectNotFoundException("User not found: id = " + userId);
        }

        ObjectStorage<UserGroupFullValue> skills = cache.getSkills();

        Collection<UserSkillLevelValue> levels = user.getUserSkillLevels();
        // Keeps the order of the user's skill levels. Levels whose group is missing from the skill
        // storage are dropped before conversion. The same group listed twice appears twice, and no
        // levels gives an empty list.
        return levels.stream()
                .map(level -> skills.findById(level.getUserGroupId()))
                .filter(skill -> skill != null)
                .map(converter)
                .collect(Collectors.toList());
    }

    public static <T> Collection<T> getUserAgentGroups(long userId, CCObjectsCache cache, Function<AgentGroupFullValue, T> converter) throws ObjectNotFoundException {
        UserValue user = cache.getUsers().findById(userId);
        if (user == null) {
            throw new ObjectNotFoundException("User not found: id = " + userId);
        }

        ObjectStorage<AgentGroupFullValue> agentGroups = cache.getAgentGroups();

        // Scans every agent group and keeps those whose user collection contains the boxed user
        // ID, in the storage's value order.
        return agentGroups.getValues()
                .stream()
                .filter(agentGroup -> agentGroup.getUsers().contains(userId))
                .map(converter)
                .collect(Collectors.toList());
    }

}
