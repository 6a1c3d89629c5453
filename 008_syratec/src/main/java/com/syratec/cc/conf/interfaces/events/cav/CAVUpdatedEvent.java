/*
 * CAV update event carrying the new value in the base class and the previous value here.
 */
package com.syratec.cc.conf.interfaces.events.cav;

import com.syratec.cc.interfaces.CAVFullValue;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * With callSuper, equality and toString take in both values, so events with the same previous
 * value but different current values are unequal.
 */
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
@Data
public class CAVUpdatedEvent extends CAVEvent {

    private final CAVFullValue prevCavValue;

    public CAVUpdatedEvent(CAVFullValue cavValue, CAVFullValue prevCavValue) {
        super(cavValue);
        this.prevCavValue = prevCavValue;
    }
}
