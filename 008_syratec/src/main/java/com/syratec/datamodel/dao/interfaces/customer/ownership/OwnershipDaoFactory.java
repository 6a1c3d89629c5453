/*
 * Builds an ownership DAO for an entity type by choosing its implementation class and passing it
 * to AbstractDaoImpl.create along with the partition id.
 */
package com.syratec.datamodel.dao.interfaces.customer.ownership;

import com.syratec.cc.interfaces.EntityId;
import com.syratec.datamodel.dao.impl.AbstractDaoImpl;
import com.syratec.datamodel.dao.impl.customer.ownership.AbstractOwnershipDaoImpl;
import com.syratec.datamodel.dao.impl.customer.ownership.IvrScriptOwnershipDaoImpl;
import com.syratec.datamodel.entities.IdEntity;
import com.syratec.datamodel.entities.customer.ownership.ObjectOwnership;

public class OwnershipDaoFactory {

    /**
     * Private constructor, so the class is used only through its static method.
     */
    private OwnershipDaoFactory() {
    }

    /**
     * Only IVR is mapped; any other type throws IllegalArgumentException. The raw class types make
     * the return an unchecked conversion, hence the suppressed warnings.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static final OwnershipDao<IdEntity, ObjectOwnership<IdEntity>> create(EntityId.EntityType entityType, Long partitionId) {
        switch (entityType) {
            case IVR:
                Class<? extends AbstractOwnershipDaoImpl> clazz = IvrScriptOwnershipDaoImpl.class;
                return AbstractDaoImpl.create(OwnershipDao.class, clazz, partitionId);
            default:
                throw new IllegalArgumentException("Unsupported ConfigurationEntityType: " + entityType);
        }
    }
}
