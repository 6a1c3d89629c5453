package com.syratec.cc.interfaces;

import java.util.Collection;

/**
 * Server side tests that {@link CCUserSessionMatch} conditions use to select user sessions, e.g.
 * the recipients of a help request.
 */
public interface CCUserSessionMatcher {

    /**
     * Whether every condition matches the session; true for no conditions.
     */
    boolean matchAll(CCUserSession session, CCUserSessionMatch[] matches);

    /**
     * Whether at least one condition matches the session; false for no conditions.
     */
    boolean matchAny(CCUserSession session, CCUserSessionMatch[] matches);

    /**
     * Whether the session's user is in the agent group of that name.
     */
    boolean matchAgentGroup(CCUserSession session, String group);

    /**
     * Same test as matchAgentGroup, but by group id instead of name.
     */
    boolean matchAgentGroupId(CCUserSession session, long groupId);

    /**
     * Whether the session's user has the skill of that name.
     */
    boolean matchSkill(CCUserSession session, String skill);

    /**
     * Whether the session's user has one of the skills.
     */
    boolean matchSkillId(CCUserSession session, Collection<Long> skillIds);

    /**
     * Whether the session is of the role: "Agent", "DomainSupervisor" or "DomainAdmin".
     */
    boolean matchRole(CCUserSession session, String role);
}
