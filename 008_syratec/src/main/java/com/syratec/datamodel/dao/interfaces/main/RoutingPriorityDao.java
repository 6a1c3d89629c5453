/*
 * Routing priority DAO contract for paged search by criteria and for counting the matches of the
 * same criteria; both need a transaction.
 */
package com.syratec.datamodel.dao.interfaces.main;

import com.syratec.datamodel.RoutingPriorityFindCriteria;
import com.syratec.datamodel.dao.interfaces.AbstractDao;
import com.syratec.datamodel.dao.interfaces.RequiresTransaction;
import com.syratec.inf.acct.interfaces.RoutingPriorityLocal;

import java.util.Collection;

public interface RoutingPriorityDao extends AbstractDao<RoutingPriorityLocal, Long>
{
    @RequiresTransaction
    Collection<RoutingPriorityLocal> find(RoutingPriorityFindCriteria criteria, int offset, int limit);
    @RequiresTransaction
    int count(RoutingPriorityFindCriteria criteria);
}
