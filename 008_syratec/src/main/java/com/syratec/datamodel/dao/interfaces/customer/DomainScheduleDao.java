/*
 * Extends the generic DAO with schedule operations that take plain field values instead of
 * entities. Both create and updateById declare a name-uniqueness exception, which is defined on
 * the implementation class. The lookup by script id returns only ids, which can be passed to
 * deleteByIds.
 */
package com.syratec.datamodel.dao.interfaces.customer;

import com.syratec.datamodel.dao.impl.customer.DomainScheduleDaoImpl;
import com.syratec.datamodel.dao.interfaces.AbstractDao;
import com.syratec.datamodel.dao.interfaces.RequiresTransaction;
import com.syratec.datamodel.entities.customer.DomainScheduleEntity;

import java.util.Set;

public interface DomainScheduleDao extends AbstractDao<DomainScheduleEntity, Long>
{
    @RequiresTransaction
    Long create(String name, String description, String expression, Long scriptId)
        throws DomainScheduleDaoImpl.DomainScheduleNameNotUniqueException;

	@RequiresTransaction
	void deleteById(long id) throws ObjectNotFoundException;

    @RequiresTransaction
    void updateById(long id, String name, String description, String expression, Long scriptId)
            throws ObjectNotFoundException, DomainScheduleDaoImpl.DomainScheduleNameNotUniqueException;

	/**
	 * Returns an int and declares no ObjectNotFoundException, unlike the single-id delete.
	 */
	@RequiresTransaction
	int deleteByIds(Set<Long> ids);

    @RequiresTransaction
    Set<Long> findIdByScriptId(long scriptId);
}
