/*
 * Local object over a restriction relation, giving its id, the CRM field id it belongs to and its
 * restriction.
 */
package com.syratec.cc.interfaces.impl;

import com.syratec.cc.interfaces.CRMFieldId;
import com.syratec.cc.interfaces.CRMFieldRestrictionLocal;
import com.syratec.cc.interfaces.CRMRestrictionRelationLocal;
import com.syratec.datamodel.entities.customer.CRMFieldRestriction;
import com.syratec.datamodel.entities.customer.CRMRestrictionRelation;
import com.syratec.datamodel.impl.EntityLocalObject;

public class CRMRestrictionRelationLocalImpl
    extends EntityLocalObject<CRMRestrictionRelation, CRMRestrictionRelationLocal, Long>
    implements CRMRestrictionRelationLocal {

    public Long getId() {
        return this.getEntity().getId();
    }

    public CRMFieldId getCRMFieldId() {
        return this.getEntity().getCRMFieldId();
    }

    /**
     * Returns null when the relation has no restriction; otherwise a new restriction local object
     * for the same partition, found by the restriction's id rather than wrapping the loaded
     * entity.
     */
    public CRMFieldRestrictionLocal getFieldRestriction() {
        CRMFieldRestriction relation = this.getEntity().getFieldRestriction();
        return (relation != null) ?
                    EntityLocalObject.createLocalObject(CRMFieldRestrictionLocalImpl.class, getPartitionId(), relation.getId()) :
                    null;
    }
}
