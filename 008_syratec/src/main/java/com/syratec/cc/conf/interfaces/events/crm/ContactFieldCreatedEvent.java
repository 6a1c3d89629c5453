/*
 * Passes the created field's light info to the ContactFieldEvent base; equals, hashCode and
 * toString also cover the base's state through callSuper.
 */
package com.syratec.cc.conf.interfaces.events.crm;

import com.syratec.inf.interfaces.CRMFieldInfoLight;

import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * A contact field was created.
 */
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class ContactFieldCreatedEvent extends ContactFieldEvent {

    public ContactFieldCreatedEvent(CRMFieldInfoLight crmField) {
        super(crmField);
    }
}
