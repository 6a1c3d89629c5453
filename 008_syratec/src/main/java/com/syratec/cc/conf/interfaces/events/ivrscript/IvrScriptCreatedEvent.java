/*
 * Passes the new script's value up to IvrScriptEvent; through callSuper, equals, hashCode and
 * toString include the base class's fields.
 */
package com.syratec.cc.conf.interfaces.events.ivrscript;

import com.syratec.cc.interfaces.IvrScriptValue;

import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * An IVR script was created.
 */
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class IvrScriptCreatedEvent extends IvrScriptEvent {

    public IvrScriptCreatedEvent(IvrScriptValue ivrScript) {
        super(ivrScript);
    }
}
