/*
 * Supervisor list entry holding a Long id and a name, built either directly or by copying both
 * from any NamedIdObject with a Long id.
 */
package com.syratec.cc.interfaces.supervisor;

import com.syratec.inf.interfaces.NamedIdObject;

public class SupervisorListValue extends NamedIdObject.Factory.NamedIdObjectImpl<Long> {
    private static final long serialVersionUID = -5976708911818618363L;

    public SupervisorListValue(Long id, String name) {
        super(id, name);
    }

    public SupervisorListValue(NamedIdObject<Long> object) {
        super(object.getId(), object.getName());
    }
}
