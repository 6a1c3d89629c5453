package com.syratec.cc.interfaces;

import java.util.Collection;

/**
 * A user referenced by running IVR scripts cannot be made inactive; the message lists the scripts.
 */
public class CannotChangeAgentActivityStatusUsedInIvrException extends Exception {

    /**
     * The names appear as the collection prints itself, for example "[a, b]" for a list.
     */
    public CannotChangeAgentActivityStatusUsedInIvrException(Collection<String> ivrs) {
        super("User is used in IVR scripts: " + ivrs);
    }
}
