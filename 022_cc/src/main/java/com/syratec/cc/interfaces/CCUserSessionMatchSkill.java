package com.syratec.cc.interfaces;

/**
 * Matches the sessions of users who have the skill of the given name.
 */
public class CCUserSessionMatchSkill implements CCUserSessionMatch {

    private static final long serialVersionUID = 1L;

    private final String skill;

    /**
     * The skill name is not checked here; the matcher decides, even for a null or unknown name.
     */
    public CCUserSessionMatchSkill(String skill) {
        this.skill = skill;
    }

    @Override
    public boolean doesMatch(CCUserSession session, CCUserSessionMatcher matcher) {
        return matcher.matchSkill(session, skill);
    }

    @Override
    public String toString() {
        return "skill=" + skill;
    }
}
