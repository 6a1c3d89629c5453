/*
 * Immutable event that carries one CRM contact field, with Lombok generating the getter, equality
 * and toString.
 */
package com.syratec.cc.conf.interfaces.events.crm;

import com.syratec.inf.interfaces.CRMFieldInfoLight;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@Getter
@EqualsAndHashCode
@ToString
public class ContactFieldEvent {

    private final CRMFieldInfoLight crmField;

    public ContactFieldEvent(CRMFieldInfoLight crmField) {
        this.crmField = crmField;
    }
}
