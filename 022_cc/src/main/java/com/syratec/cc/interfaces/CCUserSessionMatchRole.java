/*
 * Matches sessions by role name; doesMatch hands the stored role to the matcher's matchRole, and
 * toString prints it as role= followed by the name.
 */
package com.syratec.cc.interfaces;

/**
 * Matches the sessions of a role: "Agent", "DomainSupervisor" or "DomainAdmin".
 */
public class CCUserSessionMatchRole implements CCUserSessionMatch {

    private static final long serialVersionUID = 1L;

    private final String role;

    public CCUserSessionMatchRole(String role) {
        this.role = role;
    }

    @Override
    public boolean doesMatch(CCUserSession session, CCUserSessionMatcher matcher) {
        return matcher.matchRole(session, role);
    }

    @Override
    public String toString() {
        return "role=" + role;
    }
}
