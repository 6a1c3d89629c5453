package com.syratec.cc.conf.interfaces.events.ivrscript;

import com.syratec.cc.interfaces.IvrScriptValue;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

/**
 * An IVR script was updated; holds the script after and before the update.
 */
@Getter
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class IvrScriptUpdatedEvent extends IvrScriptEvent {

    /**
     * The script before the update. It takes part in equals, hashCode and toString alongside the
     * new script.
     */
    private final IvrScriptValue oldValue;

    public IvrScriptUpdatedEvent(IvrScriptValue ivrScript, IvrScriptValue oldValue) {
        super(ivrScript);
        this.oldValue = oldValue;
    }
}
