/*
 * Passes the new disposition's full value up to DispositionEvent; with callSuper, equals, hashCode
 * and toString include what the base class holds.
 */
package com.syratec.cc.conf.interfaces.events.disposition;

import com.syratec.cc.interfaces.PDDispositionFullValue;

import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * A disposition was created.
 */
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class DispositionCreatedEvent extends DispositionEvent {

    public DispositionCreatedEvent(PDDispositionFullValue disposition) {
        super(disposition);
    }
}
