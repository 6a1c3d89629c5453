/*
 * Extends the generic auth profile DAO with a listing across the domain, a deletion by id that
 * reports a missing record through ObjectNotFoundException, and a create that returns a Long.
 */
package com.syratec.datamodel.dao.interfaces.customer;

import com.syratec.datamodel.dao.interfaces.AbstractDao;
import com.syratec.datamodel.dao.interfaces.RequiresTransaction;
import com.syratec.datamodel.entities.customer.AuthProfile;

import java.util.Collection;

public interface AuthProfileDao extends AbstractDao<AuthProfile, Long>
{
    @RequiresTransaction
    Collection<AuthProfile> findAllInDomain();

    @RequiresTransaction
    void deleteById(Long id) throws ObjectNotFoundException;

    @RequiresTransaction
    Long create(AuthProfile authProfile);
}
