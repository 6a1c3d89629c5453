/*
 * Base for DAOs that keep one ownership record per owned entity, keyed by ObjectEmbeddedId.
 * Subclasses supply two lookups (by domain, and by entity id returning null when absent) and
 * factories for the ownership and entity objects. On those hooks this class builds listing,
 * creation, update, permission change and deletion. Operations that need an existing record go
 * through findOwnershipByEntityId, which turns null into FinderException. create instead requires
 * the lookup to return null.
 */
package com.syratec.datamodel.dao.impl.customer.ownership;

import com.syratec.cc.interfaces.EntityId;
import com.syratec.cc.interfaces.ObjectAlreadyExistException;
import com.syratec.datamodel.dao.impl.AbstractDaoImpl;
import com.syratec.datamodel.dao.interfaces.customer.ownership.ObjectOwnershipInternalValue;
import com.syratec.datamodel.dao.interfaces.customer.ownership.OwnershipDao;
import com.syratec.datamodel.entities.IdEntity;
import com.syratec.datamodel.entities.customer.ObjectEmbeddedId;
import com.syratec.datamodel.entities.customer.ownership.ObjectOwnership;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.ejb.FinderException;

import org.jboss.logging.Logger;

/**
 * This class delegates store operations to hibernate.
 *
 * @param <ENTITY>    class of entity
 * @param <OWNERSHIP> class of ownership object
 */
public abstract class AbstractOwnershipDaoImpl<ENTITY extends IdEntity, OWNERSHIP extends ObjectOwnership<ENTITY>>
        extends AbstractDaoImpl<OWNERSHIP, ObjectEmbeddedId> implements OwnershipDao<ENTITY, OWNERSHIP> {

    @Override
    public Collection<ObjectOwnershipInternalValue> findValuesByDomainId(Long domainId) {
        // Takes each ownership's value in the order the subclass query returns them; no rows give
        // an empty collection.
        List<OWNERSHIP> results = findOwnershipsByDomainId(domainId);

        List<ObjectOwnershipInternalValue> values = new ArrayList<ObjectOwnershipInternalValue>(results.size());

        for (OWNERSHIP result : results) {
            values.add(result.getValue());
        }
        return values;
    }

    /**
     * Returns ObjectOwnershipInternalValue with specified entity id.
     *
     * @param entityId of the owned entity
     * @return ownership value of the entity with specified ID
     * @throws FinderException if ownership for such entity ID not found
     */
    @Override
    public ObjectOwnershipInternalValue findByEntityId(Long entityId) throws FinderException {
        OWNERSHIP value = findOwnershipByEntityId(entityId);
        return value.getValue();
    }

    /**
     * Removes owner information for entity with specified id
     *
     * @param entityId of entity for which ownership are removing
     * @throws FinderException if entity not exist
     */
    @Override
    public void deleteByEntityId(long entityId) throws FinderException {
        // Fails with FinderException before any delete when no ownership exists for the id.
        OWNERSHIP objectOwnership = findOwnershipByEntityId(entityId);
        delete(objectOwnership);
    }

    @Override
    public void create(ObjectOwnershipInternalValue ownershipValue) throws ObjectAlreadyExistException {
        EntityId entityId = ownershipValue.getId();
        // Uses the nullable lookup, so a missing record is the normal path; an existing one means
        // the object already has an owner and is rejected.
        OWNERSHIP ownership = getOwnershipByEntityId(entityId.getId());
        if (ownership == null) {
            ownership = createOwnership();
            fillOwnership(ownership, ownershipValue);
            saveOrUpdate(ownership);
        } else {
            throw new ObjectAlreadyExistException("Object has already owner");
        }
    }

    @Override
    public void update(ObjectOwnershipInternalValue ownershipValue) throws FinderException {
        EntityId entityId = ownershipValue.getId();
        OWNERSHIP ownership = findOwnershipByEntityId(entityId.getId());
        // Overwrites user id, alias, permissions and object link on the stored record with the
        // values passed in.
        fillOwnership(ownership, ownershipValue);
        saveOrUpdate(ownership);
    }

    @Override
    public ObjectOwnershipInternalValue updatePermission(EntityId entityId, int permission) throws FinderException {
        OWNERSHIP ownership = findOwnershipByEntityId(entityId.getId());
        // Only the permission changes; the returned value is read from the record after
        // saveOrUpdate.
        ownership.setPermission(permission);
        saveOrUpdate(ownership);
        return ownership.getValue();
    }

    private OWNERSHIP findOwnershipByEntityId(long entityId) throws FinderException {
        OWNERSHIP ownership = getOwnershipByEntityId(entityId);
        if (ownership == null) {
            getLogger().debug("Could not find entity: " + entityId);
            throw new FinderException("Could not find entity: " + entityId);
        }
        return ownership;
    }

    private void fillOwnership(OWNERSHIP ownership, ObjectOwnershipInternalValue ownershipValue) {
        ownership.setUserId(ownershipValue.getUserId());
        ownership.setUserAlias(ownershipValue.getUserAlias());
        ownership.setPermission(ownershipValue.getPermissions());

        // The owned object is linked through a new instance built from its id alone, not one
        // loaded from the store.
        ENTITY relation = createEntity(ownershipValue.getId().getId());
        ownership.setObject(relation);
    }

    protected abstract List<OWNERSHIP> findOwnershipsByDomainId(long domainId);

    /**
     * Must return null when no record exists; create and findOwnershipByEntityId both depend on
     * that.
     */
    protected abstract OWNERSHIP getOwnershipByEntityId(long entityId);

    protected abstract ENTITY createEntity(long objectId);

    protected abstract OWNERSHIP createOwnership();

    protected abstract Logger getLogger();
}
