package com.syratec.cc.interfaces;

/**
 * Matches the sessions of users who are in the agent group of the given name.
 */
public class CCUserSessionMatchAgentGroup implements CCUserSessionMatch {

    private static final long serialVersionUID = 1L;

    private final String group;

    /**
     * The name is kept as given; the matcher does the actual matching.
     */
    public CCUserSessionMatchAgentGroup(String group) {
        this.group = group;
    }

    @Override
    public boolean doesMatch(CCUserSession session, CCUserSessionMatcher matcher) {
        return matcher.matchAgentGroup(session, group);
    }

    @Override
    public String toString() {
        return "agentGroup=" + group;
    }
}
