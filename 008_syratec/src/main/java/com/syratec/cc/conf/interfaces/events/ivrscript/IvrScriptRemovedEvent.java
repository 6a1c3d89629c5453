/*
 * Passes the removed script's value up to IvrScriptEvent; through callSuper, equality and toString
 * include the base class's fields as well.
 */
package com.syratec.cc.conf.interfaces.events.ivrscript;

import com.syratec.cc.interfaces.IvrScriptValue;

import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * An IVR script was removed.
 */
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class IvrScriptRemovedEvent extends IvrScriptEvent {

    public IvrScriptRemovedEvent(IvrScriptValue ivrScript) {
        super(ivrScript);
    }
}
