/*
 * Hands out DAO proxies: a lazily built, shared routing priority DAO, and a private helper that
 * obtains a DAO for a given partition by setting the local partition id, looking the DAO up, and
 * putting the previous id back.
 */
package com.syratec.datamodel.dao;

import com.syratec.datamodel.EntityUtils;
import com.syratec.datamodel.dao.impl.AbstractDaoImpl;
import com.syratec.datamodel.dao.impl.main.RoutingPriorityDaoImpl;
import com.syratec.datamodel.dao.interfaces.AbstractDao;
import com.syratec.datamodel.dao.interfaces.main.RoutingPriorityDao;

import java.io.Serializable;

/**
 * this kind of dao is not thread safe for usage on different partitions
 */
public abstract class DaoFactory {
    private static RoutingPriorityDao routingPriorityDao;

    private static <DAO_IFC extends AbstractDao<POJO, ID>, DAO_IMPL extends AbstractDaoImpl<POJO, ID>, POJO, ID extends Serializable>
    AbstractDao<POJO, ID> getDaoForPartition(final Class<DAO_IFC> daoInterface, final Class<DAO_IMPL> daoImplementation, final long partitionId) {
        // The previous partition id is kept so the finally block can restore it, leaving the
        // caller's partition unchanged even when the lookup throws.
        final Long oldPartitionId = EntityUtils.setPartitionIdLocal(partitionId);
        try {
            return EntityUtils.getDaoForPartition(daoInterface, daoImplementation);
        } finally {
            EntityUtils.setPartitionIdLocal(oldPartitionId);
        }
    }

    public static RoutingPriorityDao getRoutingPriorityDao() {
        if (routingPriorityDao == null) {
            // With a null partition, the transactional invoker leaves the local partition id as it
            // is around each call.
            routingPriorityDao = AbstractDaoImpl.create(RoutingPriorityDao.class, RoutingPriorityDaoImpl.class, null);
        }
        return routingPriorityDao;
    }
}
