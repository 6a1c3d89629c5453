/*
 * Passes the removed disposition's full value up to DispositionEvent; with callSuper, equality and
 * toString also take in the base class's state.
 */
package com.syratec.cc.conf.interfaces.events.disposition;

import com.syratec.cc.interfaces.PDDispositionFullValue;

import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * A disposition was removed.
 */
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class DispositionRemovedEvent extends DispositionEvent {

    public DispositionRemovedEvent(PDDispositionFullValue disposition) {
        super(disposition);
    }
}
