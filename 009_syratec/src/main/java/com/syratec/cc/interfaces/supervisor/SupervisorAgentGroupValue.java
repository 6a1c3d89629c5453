/*
 * Agent group value whose id, name and user id collection are passed straight to the superclass
 * constructor.
 */
package com.syratec.cc.interfaces.supervisor;

import java.util.Collection;

public final class SupervisorAgentGroupValue extends NamedIdObjectWithUsers {
    private static final long serialVersionUID = -1269874939114932538L;

    public SupervisorAgentGroupValue(Long id, String name, Collection<Long> users) {
        super(id, name, users);
    }

}
