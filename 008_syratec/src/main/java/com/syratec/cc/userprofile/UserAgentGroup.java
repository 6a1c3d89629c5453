/*
 * Pairs one user with one agent group they are in; the profile exception gathers these pairs to
 * list every membership that blocks saving the profile.
 */
package com.syratec.cc.userprofile;

import com.syratec.inf.interfaces.NamedIdObject;

import java.io.Serializable;

/**
 * A user and one agent group the user belongs to.
 */
public class UserAgentGroup implements Serializable {

    private static final long serialVersionUID = 1L;

    private final NamedIdObject<?> user;
    private final NamedIdObject<?> agentGroup;

    public UserAgentGroup(NamedIdObject<?> user, NamedIdObject<?> agentGroup) {
        this.user = user;
        this.agentGroup = agentGroup;
    }

    public NamedIdObject<?> getUser() {
        return user;
    }

    public NamedIdObject<?> getAgentGroup() {
        return agentGroup;
    }

    @Override
    public String toString() {
        // Yields "user in group" from the two objects' own text, which is what the exception's
        // message shows.
        return user + " in " + agentGroup;
    }
}
