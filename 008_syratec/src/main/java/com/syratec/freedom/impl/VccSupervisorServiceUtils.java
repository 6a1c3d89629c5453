/*
 * Decides which agents and skills a supervisor may manage, using only the users, agent groups and
 * skills held in a CCObjectsCache. Two supervisor flags drive every rule: when the flag at
 * position 60 is set, agent groups are not limited, and when the flag at position 48 is set, only
 * skills the supervisor belongs to count. The public checks look up both users and reject inactive
 * users or supervisors without the DomainSupervisor role. They then share isPermittedAgent with
 * the reverse lookup getSupervisorsWithPermittedAgent.
 */
package com.syratec.freedom.impl;

import com.syratec.cc.interfaces.AgentDoesNotExistException;
import com.syratec.cc.interfaces.CCUtilsLight;
import com.syratec.cc.interfaces.SupervisorCantManageAgentException;
import com.syratec.cc.interfaces.UserGroupFullValue;
import com.syratec.cc.interfaces.freedom.supervisor.SkillDoesNotExistException;
import com.syratec.cc.interfaces.freedom.supervisor.SupervisorCannotManageSkillException;
import com.syratec.cc.interfaces.freedom.supervisor.SupervisorDoesNotExistException;
import com.syratec.cc.spi.CCObjectsCache;
import com.syratec.inf.interfaces.UserKeyValue;
import com.syratec.inf.interfaces.UserValue;
import com.syratec.util.FlagsUtil;

import java.util.Collections;
import java.util.Set;
import java.util.stream.Collectors;

public class VccSupervisorServiceUtils {

    private VccSupervisorServiceUtils() {
    }

    /**
     * Collects every member of each agent group the supervisor belongs to, so the result includes
     * the supervisor; members found in several groups appear once in the set.
     */
    public static Set<Long> getPermittedAgentsFromAgentGroups(CCObjectsCache cache, long supervisorId) {
        return cache.getAgentGroups().getValues().stream()
                .filter(agentGroup -> agentGroup.getUsers().contains(supervisorId))
                .flatMap(agentGroup -> agentGroup.getUsers().getValues().stream())
                .collect(Collectors.toSet());
    }

    public static Set<Long> getPermittedAgentsFromSkillGroups(CCObjectsCache cache, long supervisorId) {
        return cache.getSkills().getValues().stream()
                .filter(skill -> skill.getUsers().contains(supervisorId))
                .flatMap(skill -> skill.getUsers().stream())
                .collect(Collectors.toSet());
    }

    public static Set<Long> getPermittedAgents(CCObjectsCache cache, long supervisorId)
            throws SupervisorDoesNotExistException {
        final Set<Long> permittedAgents;

        UserValue supervisor = cache.getUsers().findById(supervisorId);
        if (supervisor == null) {
            throw new SupervisorDoesNotExistException(supervisorId);
        }

        boolean canManageAllAgentGroups = FlagsUtil.isSet(supervisor.getFlags(), 60);
        boolean canViewAllSkills = FlagsUtil.isNotSet(supervisor.getFlags(), 48);

        // A null result means no restriction at all, so callers must check for null before using
        // the set.
        if (canManageAllAgentGroups && canViewAllSkills) {
            permittedAgents = null;
        } else if (!canManageAllAgentGroups && canViewAllSkills) {
            permittedAgents = getPermittedAgentsFromAgentGroups(cache, supervisorId);
        } else if (canManageAllAgentGroups) { // canViewOnlySelectedSkills
            permittedAgents = getPermittedAgentsFromSkillGroups(cache, supervisorId);
        } else { // canViewOnlySelectedSkills && !canManageAllAgentGroups
            // Both limits apply: an agent must share an agent group and a skill with the
            // supervisor. For example, if the agent groups give {1, 2, 3} and the skills give {2,
            // 3, 4}, the result is {2, 3}.
            permittedAgents = getPermittedAgentsFromAgentGroups(cache, supervisorId);
            permittedAgents.retainAll(getPermittedAgentsFromSkillGroups(cache, supervisorId));
        }
        return permittedAgents;
    }

    public static UserValue checkPermittedAgent(CCObjectsCache cache, long supervisorId, long agentId)
            throws SupervisorCantManageAgentException, AgentDoesNotExistException, SupervisorDoesNotExistException {
        // The agent is looked up first, so when both ids are unknown the caller gets
        // AgentDoesNotExistException.
        UserValue agent = cache.getUsers().findById(agentId);
        if (agent == null) {
            throw new AgentDoesNotExistException(agentId);
        }

        UserValue supervisor = cache.getUsers().findById(supervisorId);
        if (supervisor == null) {
            throw new SupervisorDoesNotExistException(supervisorId);
        }

        // check if the agent is active, supervisor is active and has the DomainSupervisor role
        if (!CCUtilsLight.isActiveAgent(agent) || !CCUtilsLight.isUserActive(supervisor) ||
                !CCUtilsLight.userHasAnyRole(supervisor, "DomainSupervisor")) {
            throw new SupervisorCantManageAgentException(agent.getId());
        }

        // Applies the same flag rules as getPermittedAgents, but tests this one agent without
        // building the full set.
        if (!isPermittedAgent(cache, supervisor, agent)) {
            throw new SupervisorCantManageAgentException(agent.getId());
        }

        return new UserValue(agent);
    }

    private static boolean isPermittedAgent(CCObjectsCache cache, UserValue supervisor, UserValue agent) {
        boolean canManageAllAgentGroups = FlagsUtil.isSet(supervisor.getFlags(), 60);
        boolean canViewAllSkills = FlagsUtil.isNotSet(supervisor.getFlags(), 48);

        // Each flag relaxes only its own half of the test. For example, a supervisor with both
        // flag 60 and flag 48 set passes the agent group test for anyone but still needs at least
        // one skill in common with the agent.
        return (canManageAllAgentGroups || areCommonAgentGroups(cache, supervisor.getId(), agent.getId())) &&
                (canViewAllSkills || areCommonSkills(supervisor, agent)); // canViewOnlySelectedSkills
    }

    public static void checkPermittedSkill(CCObjectsCache cache, long supervisorId, long skillId)
            throws SupervisorCannotManageSkillException, SupervisorDoesNotExistException, SkillDoesNotExistException {

        UserGroupFullValue skill = cache.getSkills().findById(skillId);
        if (skill == null) {
            throw new SkillDoesNotExistException(skillId);
        }

        UserValue supervisor = cache.getUsers().findById(supervisorId);
        if (supervisor == null) {
            throw new SupervisorDoesNotExistException(supervisorId);
        }

        // check if supervisor is active and has the DomainSupervisor role
        if (!CCUtilsLight.isUserActive(supervisor) || !CCUtilsLight.userHasAnyRole(supervisor,
                "DomainSupervisor")) {
            throw new SupervisorCannotManageSkillException(skillId);
        }

        // When flag 48 is clear, any existing skill is allowed; when it is set, the supervisor
        // must be a member of that skill.
        boolean canViewAllSkills = FlagsUtil.isNotSet(supervisor.getFlags(), 48);
        if (!canViewAllSkills && !skill.getUsers().contains(supervisorId)) {
            throw new SupervisorCannotManageSkillException(skillId);
        }
    }

    /**
     * True when the two users' skill collections share at least one element; an empty collection
     * on either side gives false.
     */
    private static boolean areCommonSkills(UserValue user1, UserValue user2) {
        return !Collections.disjoint(user1.getSkills(), user2.getSkills());
    }

    /**
     * Both users must be in the same group; being in two different groups does not count.
     */
    private static boolean areCommonAgentGroups(CCObjectsCache cache, long user1, long user2) {
        return cache.getAgentGroups().getValues().stream()
                .anyMatch(agentGroup -> agentGroup.getUsers().contains(user1) &&
                        agentGroup.getUsers().contains(user2));
    }

    /**
     * Works in the reverse direction from checkPermittedAgent: scans every cached user and keeps
     * the active DomainSupervisor users whose flags and memberships permit this agent. A missing
     * or inactive agent yields an empty set instead of an exception.
     */
    public static Set<Long> getSupervisorsWithPermittedAgent(CCObjectsCache cache, long agentId) {
        UserValue agent = cache.getUsers().findById(agentId);
        if (agent == null || !CCUtilsLight.isActiveAgent(agent)) {
            return Collections.emptySet();
        }

        return cache.getUsers().getValues().stream()
                .filter(supervisor -> isActiveSupervisor(supervisor) && isPermittedAgent(cache, supervisor, agent))
                .map(UserKeyValue::getId)
                .collect(Collectors.toSet());
    }

    private static boolean isActiveSupervisor(UserValue user) {
        return CCUtilsLight.isUserActive(user) && CCUtilsLight.userHasAnyRole(user,
                "DomainSupervisor");
    }

}
