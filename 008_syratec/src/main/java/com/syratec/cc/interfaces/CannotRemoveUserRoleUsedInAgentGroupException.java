package com.syratec.cc.interfaces;

import com.syratec.inf.interfaces.UserValue;

/**
 * A role cannot be taken from a user while the user is a member of an agent group.
 */
public class CannotRemoveUserRoleUsedInAgentGroupException extends Exception {

    /**
     * user and agentGroup must not be null, since their names are read while the message is built.
     */
    public CannotRemoveUserRoleUsedInAgentGroupException(UserValue user, AgentGroupKeyValue agentGroup, String roleName) {
        super("Role " + roleName + " cannot be removed from user " + user.getName()
                + ": the user is a member of agent group " + agentGroup.getName());
    }
}
