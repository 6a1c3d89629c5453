/*
 * Hands the removed field's light info to ContactFieldEvent; Lombok's callSuper makes equality and
 * toString include the base class's fields too.
 */
package com.syratec.cc.conf.interfaces.events.crm;

import com.syratec.inf.interfaces.CRMFieldInfoLight;

import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * A contact field was removed.
 */
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class ContactFieldRemovedEvent extends ContactFieldEvent {

    public ContactFieldRemovedEvent(CRMFieldInfoLight crmField) {
        super(crmField);
    }
}
