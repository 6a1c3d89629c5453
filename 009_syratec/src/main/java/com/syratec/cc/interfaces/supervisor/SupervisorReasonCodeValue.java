/*
 * Supervisor reason code entry holding a Long id and a name, built either directly or by copying
 * both from another NamedIdObject.
 */
package com.syratec.cc.interfaces.supervisor;

import com.syratec.inf.interfaces.NamedIdObject;

public class SupervisorReasonCodeValue extends NamedIdObject.Factory.NamedIdObjectImpl<Long> {
    private static final long serialVersionUID = 5765347238342848412L;

    public SupervisorReasonCodeValue(Long id, String name) {
        super(id, name);
    }

    public SupervisorReasonCodeValue(NamedIdObject<Long> object) {
        super(object.getId(), object.getName());
    }
}
