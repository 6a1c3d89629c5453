package com.syratec.inf.interfaces;

import com.syratec.datamodel.ExtendedEntityHome;
import com.syratec.datamodel.entities.customer.AppAuxEntity;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.FinderException;

public interface AppAuxEntityLocalHome extends ExtendedEntityHome<AppAuxEntity, AppAuxEntityLocal, Long> {
    /**
     * Creates a new AppAuxEntity in the given partition.
     *
     * @param partitionId The partition for the AppAuxEntity.
     *
     * @return EntityLocal object for this new AppAuxEntity
     *
     * @throws CreateException If creation of the object fails or the object already exists.
     */
    AppAuxEntityLocal create(Long partitionId) throws CreateException;


    /**
     * Creates the entity and fills it from an already validated value in one step.
     */
    AppAuxEntityLocal create(Long partitionId, final AppAuxEntityValue appAuxEntityValue) throws CreateException;

    /**
     * Finds all AppAuxEntity .
     *
     * @return All of AppAuxEntity as a Collection of local objects.
     */
    Collection<AppAuxEntityLocal> findAll() throws FinderException;

    Collection<AppAuxEntityLocal> findForType(Long type) throws FinderException;

}
