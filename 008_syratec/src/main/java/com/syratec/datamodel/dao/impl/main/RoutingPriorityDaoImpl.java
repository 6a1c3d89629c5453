/*
 * Pages through and counts routing priority records using HQL built from a criteria object. Both
 * find and count call getQuery, which writes the same FROM clause, joins and WHERE conditions, so
 * a count covers exactly the rows that paging can reach. The find query adds fetch joins and an
 * ordering, while the count query uses plain joins under SELECT COUNT. Both run on the session
 * returned by the inherited getSession.
 */
package com.syratec.datamodel.dao.impl.main;

import com.syratec.datamodel.RoutingPriorityCriteriaItem;
import com.syratec.datamodel.RoutingPriorityFindCriteria;
import com.syratec.datamodel.dao.impl.AbstractDaoImpl;
import com.syratec.datamodel.dao.interfaces.main.RoutingPriorityDao;
import com.syratec.inf.acct.interfaces.RoutingPriorityLocal;

import java.util.Collection;
public class RoutingPriorityDaoImpl extends AbstractDaoImpl<RoutingPriorityLocal, Long>
    implements RoutingPriorityDao
{

    @Override
    public Collection<RoutingPriorityLocal> find(RoutingPriorityFindCriteria criteria, int offset, int limit)
    {
        String query = getQuery(criteria, false);
        // With offset 20 and limit 10, this returns rows 21 to 30 of the ordered result.
        return getSession()
            .createQuery(query)
            .setMaxResults(limit).setFirstResult(offset)
            .list();
    }

    @Override
    public int count(RoutingPriorityFindCriteria criteria)
    {
        String query = getQuery(criteria, true);
        Number result = (Number) getSession()
            .createQuery(query)
            .uniqueResult();
        // The count comes back as a Number and is narrowed to int.
        return result.intValue();
    }

    String getQuery(RoutingPriorityFindCriteria criteria, boolean forCount)
    {
        StringBuilder result = new StringBuilder();
        if (forCount) {
            result.append("SELECT COUNT(o) ");
        }
        result.append("FROM RoutingPriority o ");
        // Fetch joins load the associations into the returned entities. Hibernate rejects a fetch
        // join when the select list holds only COUNT, so the count query uses plain joins.
        String join = forCount ? "join " : "join fetch ";
        // The inner join drops rows that have no carrier group. The left joins keep rows whose
        // location, partition, host or dial plan is missing.
        result.append("inner ").append(join).append("o.carrierGroup c ")
            .append("left ").append(join).append("o.location l ")
            .append("left ").append(join).append("o.partition p ")
            .append("left ").append(join).append("o.host h ")
            .append("left ").append(join).append("o.dialPlan d");
        if (!criteria.isEmpty()) {
            result.append(" WHERE ");
            // For items A and B this yields "WHERE A AND B". An empty criteria adds no WHERE
            // clause.
            boolean andRequired = false;
            for (RoutingPriorityCriteriaItem item : criteria.collection()) {
                if (andRequired) {
                    result.append(" AND ");
                }
                result.append(item.getCondition());
                andRequired = true;
            }
        }

        // Ordering is added only for paging, because the count query returns a single row.
        if (!forCount) {
            result.append(" ORDER BY o.location.id DESC, o.partition.id DESC, ")
               .append("o.host.id DESC, o.dialPlan DESC, o.source DESC, ")
               .append("o.destination DESC, o.priority");
        }

        log.debug(result.toString());
        return result.toString();
    }
}
