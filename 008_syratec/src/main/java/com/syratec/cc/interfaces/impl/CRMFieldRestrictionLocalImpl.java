/*
 * Local object that reads and writes a CRM field restriction entity through the generic base,
 * exposing its id and its value object.
 */
package com.syratec.cc.interfaces.impl;

import com.syratec.cc.interfaces.CRMFieldRestrictionLocal;
import com.syratec.cc.interfaces.CRMFieldRestrictionValue;
import com.syratec.datamodel.entities.customer.CRMFieldRestriction;
import com.syratec.datamodel.impl.EntityLocalObject;

public class CRMFieldRestrictionLocalImpl extends EntityLocalObject<CRMFieldRestriction, CRMFieldRestrictionLocal, Long>
    implements CRMFieldRestrictionLocal {

    public Long getId() {
        return this.getEntity().getId();
    }

    public CRMFieldRestrictionValue getCRMFieldRestrictionValue() {
        return this.getEntity().getCRMFieldRestrictionValue();
    }

    /**
     * Hands the current session to the entity, unlike creation in the relation home, which passes
     * null.
     */
    public void setCRMFieldRestrictionValue(CRMFieldRestrictionValue value) {
        this.getEntity().setCRMFieldRestrictionValue(this.getCurrentSession(), value);
    }
}
