package com.syratec.cc.interfaces;

import java.util.Collection;

/**
 * The agent role cannot be removed from a user referenced by running IVR scripts; the message
 * lists the scripts.
 */
public class CannotRemoveAgentRoleUsedInIvrException extends Exception {

    /**
     * The names appear as the collection prints itself, for example "[a, b]" for a list.
     */
    public CannotRemoveAgentRoleUsedInIvrException(Collection<String> ivrs) {
        super("User is used in IVR scripts: " + ivrs);
    }
}
