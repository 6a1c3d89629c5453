/*
 * Event pairing a list with its previous value: the current list goes to ListEvent's constructor,
 * and equals, hashCode and toString also call ListEvent's versions.
 */
package com.syratec.cc.conf.interfaces.events.list;

import com.syratec.cc.interfaces.PDListValue;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
@Getter
public class ListUpdatedEvent extends ListEvent {

    private PDListValue prevList;

    public ListUpdatedEvent(PDListValue list, PDListValue prevList) {
        super(list);
        this.prevList = prevList;
    }
}
