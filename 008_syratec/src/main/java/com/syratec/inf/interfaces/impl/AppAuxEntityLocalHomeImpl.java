/*
 * Creates and lists auxiliary-entity records through the Hibernate session inherited from
 * EntityHomeObject, and hands back AppAuxEntityLocal wrappers instead of the entities themselves.
 * Each create builds a new AppAuxEntity, stamps it with the given partition and persists it. It
 * then wraps the generated id together with that same partition.
 */
package com.syratec.inf.interfaces.impl;

import com.syratec.datamodel.entities.customer.AppAuxEntity;
import com.syratec.datamodel.impl.EntityHomeObject;
import com.syratec.datamodel.impl.EntityLocalObject;
import com.syratec.inf.interfaces.AppAuxEntityLocal;
import com.syratec.inf.interfaces.AppAuxEntityLocalHome;
import com.syratec.inf.interfaces.AppAuxEntityValue;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.FinderException;

public class AppAuxEntityLocalHomeImpl extends
		EntityHomeObject<AppAuxEntity, AppAuxEntityLocal, AppAuxEntityLocalImpl, Long> implements  AppAuxEntityLocalHome {

    /**
     * Wraps the key in an AppAuxEntityLocalImpl tied to the partition the caller passed in, so
     * both create methods hand back the same kind of handle.
     */
    private AppAuxEntityLocal createLocalObject(Long partitionId, Long primaryKey) {
        return EntityLocalObject.createLocalObject(AppAuxEntityLocalImpl.class, partitionId, primaryKey);
    }

    public AppAuxEntityLocal create(Long partitionId) throws CreateException {
        AppAuxEntity entity = new AppAuxEntity();
        entity.setPartitionId(partitionId);

        getCurrentSession().persist(entity);

        // The id is read only after persist, so the wrapper gets the key the session assigned.
        return createLocalObject(partitionId, entity.getId());
    }

    @SuppressWarnings("deprecation")
    public AppAuxEntityLocal create(Long partitionId, AppAuxEntityValue appAuxEntity) throws CreateException {
        AppAuxEntity entity = new AppAuxEntity();
        entity.setPartitionId(partitionId);
        // The caller's value object is copied onto the new entity before persist, so the stored
        // row starts with its fields.
        entity.setAppAuxEntityValue(appAuxEntity);

        getCurrentSession().persist(entity);

        return createLocalObject(partitionId, entity.getId());
    }

    @Override
    public Collection<AppAuxEntityLocal> findAll() throws FinderException {
        return super.findAllLocals();
    }

    public Collection<AppAuxEntityLocal> findForType(Long type) throws FinderException {
        return null;
    }

}
