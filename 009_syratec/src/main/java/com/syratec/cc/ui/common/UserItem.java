package com.syratec.cc.ui.common;

import com.syratec.inf.interfaces.NamedIdObject;

/** A user as the supervisor's windows list it: id, name, whether active and an agent. */
public interface UserItem extends NamedIdObject<Long> {

    /**
     * Callbacks can be moved only to users who are active and have the agent role.
     */
    boolean isActive();

    boolean hasAgentRole();
}
