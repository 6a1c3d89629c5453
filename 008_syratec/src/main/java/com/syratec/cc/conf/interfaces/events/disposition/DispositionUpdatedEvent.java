/*
 * Pairs a disposition with the one it replaced; neither constructor argument is checked for null.
 */
package com.syratec.cc.conf.interfaces.events.disposition;

import com.syratec.cc.interfaces.PDDispositionFullValue;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

/**
 * Equality and toString cover both the parent's disposition and prevDisposition.
 */
@Getter
@ToString(callSuper = true)
@EqualsAndHashCode(callSuper = true)
public class DispositionUpdatedEvent extends DispositionEvent {

    private PDDispositionFullValue prevDisposition;

    public DispositionUpdatedEvent(PDDispositionFullValue disposition, PDDispositionFullValue prevDisposition) {
        super(disposition);
        this.prevDisposition = prevDisposition;
    }

}
