/*
 * Carries the removed list in ListEvent's list field; equality compares that list but never
 * matches a ListCreatedEvent.
 */
package com.syratec.cc.conf.interfaces.events.list;

import com.syratec.cc.interfaces.PDListValue;

import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * A dialing list was removed.
 */
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class ListRemovedEvent extends ListEvent {

    public ListRemovedEvent(PDListValue list) {
        super(list);
    }
}
