/*
 * Event holding one IvrScriptValue; Lombok generates its one-argument constructor, getter, equals,
 * hashCode and toString.
 */
package com.syratec.cc.conf.interfaces.events.ivrscript;

import com.syratec.cc.interfaces.IvrScriptValue;

import lombok.Data;

@Data
public class IvrScriptEvent {
    private final IvrScriptValue ivrScript;
}
