/*
 * CAV removal event that adds a role id to the CAV value it inherits.
 */
package com.syratec.cc.conf.interfaces.events.cav;

import com.syratec.cc.interfaces.CAVFullValue;
import com.syratec.cc.interfaces.RoledId;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * With callSuper, equals, hashCode and toString also cover the inherited cavValue, so two events
 * differ even when only that value does.
 */
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
@Data
public class CAVRemovedEvent extends CAVEvent {

    private final RoledId roledId;

    /**
     * Written by hand because the superclass has no no-argument constructor for a generated one to
     * call.
     */
    public CAVRemovedEvent(CAVFullValue cavValue, RoledId roledId) {
        super(cavValue);
        this.roledId = roledId;
    }
}
