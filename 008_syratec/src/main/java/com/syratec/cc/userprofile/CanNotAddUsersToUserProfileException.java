package com.syratec.cc.userprofile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Users of a user profile would lose the roles that let them belong to agent groups (agent and
 * supervisor) while still being members of agent groups; the profile is not saved. The exception
 * names the users and their groups, so they can be taken out of the groups first.
 */
public class CanNotAddUsersToUserProfileException extends Exception {

    private static final long serialVersionUID = 1L;

    private final List<UserAgentGroup> userAgentGroups = new ArrayList<UserAgentGroup>();

    public CanNotAddUsersToUserProfileException() {
        super("Users of the profile would lose the agent and supervisor roles while in agent groups");
    }

    /**
     * Called once per user and group pair; duplicates are kept and pairs are listed in the order
     * added.
     */
    public void addUserAgentGroup(UserAgentGroup userAgentGroup) {
        userAgentGroups.add(userAgentGroup);
    }

    /**
     * Read-only view over the live list, so pairs added later show through it.
     */
    public List<UserAgentGroup> getUserAgentGroups() {
        return Collections.unmodifiableList(userAgentGroups);
    }

    @Override
    public String getMessage() {
        // With no pairs, only the base message is given; otherwise the list follows, e.g. "...: [a
        // in g1, b in g2]".
        return userAgentGroups.isEmpty() ? super.getMessage() : super.getMessage() + ": " + userAgentGroups;
    }
}
