/*
 * Event for an updated CRM contact field, holding the new field in the parent and the previous one
 * here; Lombok's equality and toString also include the parent's field.
 */
package com.syratec.cc.conf.interfaces.events.crm;

import com.syratec.inf.interfaces.CRMFieldInfoLight;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@Getter
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class ContactFieldUpdatedEvent extends ContactFieldEvent {

    private final CRMFieldInfoLight prevCrmField;

    public ContactFieldUpdatedEvent(CRMFieldInfoLight crmField, CRMFieldInfoLight prevCrmField) {
        super(crmField);
        this.prevCrmField = prevCrmField;
    }
}
