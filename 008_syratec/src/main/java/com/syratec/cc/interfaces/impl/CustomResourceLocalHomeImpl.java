/*
 * Data access for custom resources that belong to a domain, run through named Hibernate queries on
 * the current session. create persists a new entity and returns a local handle keyed by the
 * entity's id. The single-row finders turn a missing id into ObjectNotFoundException, while the
 * collection finders return lists that may be empty. Every handle is built by createLocalObject,
 * which pairs an id with this home's partition id. Type filters bind the enum ordinal, so stored
 * type numbers follow the declaration order of CustomResourceValue.Type.
 */
package com.syratec.cc.interfaces.impl;

import com.syratec.cc.interfaces.CustomResourceLocal;
import com.syratec.cc.interfaces.CustomResourceLocalHome;
import com.syratec.cc.interfaces.CustomResourceValue;
import com.syratec.datamodel.entities.customer.CustomResource;
import com.syratec.datamodel.impl.EntityHomeObject;
import com.syratec.datamodel.impl.EntityLocalObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.ejb.CreateException;
import javax.ejb.ObjectNotFoundException;

import org.hibernate.Session;

/**
 * The generic arguments give the entity class, the local interface handed to callers, its
 * implementing handle class and the Long primary-key type.
 */
public class CustomResourceLocalHomeImpl extends EntityHomeObject<CustomResource, CustomResourceLocal, CustomResourceLocalImpl, Long> implements CustomResourceLocalHome {
    @Override
    public CustomResourceLocal create(Long domainId, CustomResourceValue value) throws CreateException {
        CustomResource entity = new CustomResource();
        entity.setCustomResourceValue(value);
        entity.setDomainId(domainId);
        // The handle is keyed by the id read back right after persist, so that id must already be
        // assigned when persist returns.
        getCurrentSession().persist(entity);
        return createLocalObject(entity.getId());
    }

    @Override
    public CustomResourceLocal findByName(Long domainId, String name) throws ObjectNotFoundException {
        Long id = (Long) getNamedQuery("CustomResource.findIdByDomainIdName")
                .setParameter("domainId", domainId)
                .setParameter("name", name)
                .uniqueResult();

        // uniqueResult returns null when no row matches, which becomes the finder exception here;
        // if more than one row matches, Hibernate throws instead, so a name must be unique within
        // a domain.
        if (id == null)
            throw new ObjectNotFoundException("Unable to find CustomResource by domainId " + domainId + " and name '" + name + '\'');
        return createLocalObject(id);
    }


    @Override
    public Collection<CustomResourceValue> findValuesByDomainId(Long domainId) {
        List<?> results = getNamedQuery("CustomResource.findByDomainId")
                .setParameter("domainId", domainId)
                .list();

        // Whole entities are loaded and each is converted to its value object; a domain with no
        // resources yields an empty list, never null.
        List<CustomResourceValue> values = new ArrayList<>(results.size());
        for (Object result : results) {
            CustomResource e = (CustomResource) result;
            values.add(e.getCustomResourceValue());
        }
        return values;
    }

    @Override
    public Collection<Long> findIdsByDomainId(Long domainId) {
        List<?> results = getNamedQuery("CustomResource.findIdByIdDomainId")
                .setParameter("domainId", domainId)
                .list();

        List<Long> values = new ArrayList<>(results.size());
        for (Object result : results) {
            // Each row is cast straight to Long, so this query must select ids only.
            Long id = (Long) result;
            values.add(id);
        }
        return values;
    }

    @Override
    public Collection<Long> findIdsByType(Long domainId, CustomResourceValue.Type type) {
        List<?> results = getNamedQuery("CustomResource.findByDomainIdType")
                .setParameter("domainId", domainId)
                .setParameter("type", type.ordinal())
                .list();

        List<Long> values = new ArrayList<>(results.size());
        for (Object result : results) {
            Long id = (Long) result;
            values.add(id);
        }
        return values;
    }

    @Override
    public void update(Long domainId, CustomResourceValue value) throws ObjectNotFoundException {
        // The lookup filters on both the value's id and the domain, so an id that belongs to
        // another domain is reported as not found and nothing is changed.
        CustomResource entity = (CustomResource) getNamedQuery("CustomResource.findByIdDomainId")
                .setParameter("id", value.getId())
                .setParameter("domainId", domainId)
                .uniqueResult();
        if (entity == null)
            throw new ObjectNotFoundException("Unable to find CustomResource by domainId " + domainId + " and ID " + value.getId());

        // The entity came from the session, so the new values are applied to that loaded instance
        // and no separate persist call is made.
        entity.setCustomResourceValue(value);
    }

    @Override
    public void removeByDomainId(Long domainId) {
        // Each profile is loaded and deleted one by one through the session rather than by a bulk
        // statement; a domain with no rows deletes nothing.
        List<?> results = getNamedQuery("CustomResource.findByDomainId")
                .setParameter("domainId", domainId)
                .list();

        Session session = getCurrentSession();
        for (Object result : results) {
            CustomResource e = (CustomResource) result;
            session.delete(e);
        }
    }

    /**
     * Wraps a primary key in a handle for this home's partition; it does not load the entity
     * itself.
     */
    private CustomResourceLocal createLocalObject(Long primaryKey) {
        return EntityLocalObject.createLocalObject(CustomResourceLocalImpl.class, getPartitionId(), primaryKey);
    }

    @Override
    public CustomResourceLocal findByDomainIdNameType(Long domainId, String name, CustomResourceValue.Type type) throws ObjectNotFoundException {
        // Same lookup as findByName with the type added as a filter, compared by ordinal.
        Long id = (Long) getNamedQuery("CustomResource.findIdByDomainIdNameType")
                .setParameter("domainId", domainId)
                .setParameter("name", name)
                .setParameter("type", type.ordinal())
                .uniqueResult();

        if (id == null)
            throw new ObjectNotFoundException("Unable to find CustomResource by domainId " + domainId + ", name '" + name + "', type " + type);
        return createLocalObject(id);
    }
}
