/*
 * User profile value whose id, name and user id collection are all passed to
 * NamedIdObjectWithUsers; getUserProfiles returns these.
 */
package com.syratec.cc.interfaces.freedom.supervisor;

import com.syratec.cc.interfaces.supervisor.NamedIdObjectWithUsers;

import java.util.Collection;

public final class FdmSupervisorUserProfileValue extends NamedIdObjectWithUsers {
    /**
     * A fixed serialization version keeps the serialized form compatible when the class is
     * recompiled.
     */
    private static final long serialVersionUID = 2735940298905460504L;

    public FdmSupervisorUserProfileValue(Long id, String name, Collection<Long> users) {
        super(id, name, users);
    }
}
