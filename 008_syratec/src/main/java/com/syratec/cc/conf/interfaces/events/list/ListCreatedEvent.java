/*
 * Carries the created list in ListEvent's list field; equality compares that list but never
 * matches a ListRemovedEvent.
 */
package com.syratec.cc.conf.interfaces.events.list;

import com.syratec.cc.interfaces.PDListValue;

import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * A dialing list was created.
 */
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class ListCreatedEvent extends ListEvent {

    public ListCreatedEvent(PDListValue list) {
        super(list);
    }
}
