/*
 * Passes the created variable's full value to CAVEvent; callSuper makes equals, hashCode and
 * toString include the base class's fields.
 */
package com.syratec.cc.conf.interfaces.events.cav;

import com.syratec.cc.interfaces.CAVFullValue;

import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * A call attached variable was created.
 */
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class CAVCreatedEvent extends CAVEvent {

    public CAVCreatedEvent(CAVFullValue cavValue) {
        super(cavValue);
    }
}
