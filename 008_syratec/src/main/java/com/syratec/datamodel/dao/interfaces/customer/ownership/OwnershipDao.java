/*
 * Generic ownership DAO, typed by an entity and its ownership record, and keyed by an embedded
 * object id. Its methods read and write ObjectOwnershipInternalValue instead of the ownership
 * entities, looking records up by domain id or entity id. A missing record is reported through
 * FinderException, and a duplicate create through ObjectAlreadyExistException.
 */
package com.syratec.datamodel.dao.interfaces.customer.ownership;

import com.syratec.cc.interfaces.EntityId;
import com.syratec.cc.interfaces.ObjectAlreadyExistException;
import com.syratec.datamodel.dao.interfaces.AbstractDao;
import com.syratec.datamodel.dao.interfaces.RequiresTransaction;
import com.syratec.datamodel.entities.IdEntity;
import com.syratec.datamodel.entities.customer.ObjectEmbeddedId;
import com.syratec.datamodel.entities.customer.ownership.ObjectOwnership;

import java.util.Collection;

import javax.ejb.FinderException;

public interface OwnershipDao<ENTITY extends IdEntity, OWNERSHIP extends ObjectOwnership<ENTITY>> extends
    AbstractDao<OWNERSHIP, ObjectEmbeddedId>
{

    @RequiresTransaction
    Collection<ObjectOwnershipInternalValue> findValuesByDomainId(Long domainId);

    @RequiresTransaction
    ObjectOwnershipInternalValue findByEntityId(Long entityId) throws FinderException;

    @RequiresTransaction
    void deleteByEntityId(long entityId) throws FinderException;

    @RequiresTransaction
    void create(ObjectOwnershipInternalValue value) throws ObjectAlreadyExistException;

    @RequiresTransaction
    void update(ObjectOwnershipInternalValue value) throws FinderException;

    /**
     * Takes an EntityId instead of a raw id and returns the updated value.
     */
    @RequiresTransaction
    ObjectOwnershipInternalValue updatePermission(EntityId entityId, int permission) throws FinderException;
}
