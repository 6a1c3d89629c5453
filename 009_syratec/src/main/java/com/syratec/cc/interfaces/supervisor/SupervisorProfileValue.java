/*
 * Supervisor profile entry holding a Long id and a name, built either directly or by copying id
 * and name from another NamedIdObject.
 */
package com.syratec.cc.interfaces.supervisor;

import com.syratec.inf.interfaces.NamedIdObject;

public class SupervisorProfileValue extends NamedIdObject.Factory.NamedIdObjectImpl<Long> {
    private static final long serialVersionUID = 3750783886491295182L;

    public SupervisorProfileValue(Long id, String name) {
        super(id, name);
    }

    public SupervisorProfileValue(NamedIdObject<Long> object) {
        super(object.getId(), object.getName());
    }
}
