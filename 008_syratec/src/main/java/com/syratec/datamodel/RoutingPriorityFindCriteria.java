/*
 * Collects optional filters for routing priority rows and turns them into an SQL query that
 * left-joins location, tenant, host, dial plan and carrier group. Each non-empty filter becomes
 * one condition, and the conditions are joined with AND.
 */
package com.syratec.datamodel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class RoutingPriorityFindCriteria {
	List<RoutingPriorityCriteriaItem> values = new ArrayList<RoutingPriorityCriteriaItem>(10);

	public RoutingPriorityFindCriteria(Long id, Short locationId, String partitionName, Long hostId,
			String dialPlanName, Byte priority, Short carrierGroupId, String source, String destination, Boolean isFinal) {
		addCriteria("o.id", id);
		addCriteria("location.id", locationId);
		// Only the name, source and destination filters may use LIKE wildcards; ids, priority and
		// isFinal always compare with =.
		addCriteria("tenant.name", partitionName, true);
		addCriteria("host.id", hostId);
		addCriteria("dial_plan.name", dialPlanName, true);
		addCriteria("o.priority", priority);
		addCriteria("carrier_groups.id", carrierGroupId);
		addCriteria("o.source", source, true);
		addCriteria("o.destination", destination, true);
		addCriteria("o.final", isFinal);
	}
	
	/**
	 * With no criteria, generateSQL emits no WHERE clause and matches every row.
	 */
	public RoutingPriorityFindCriteria() {
	}

	private void addCriteria(String field, Object value, boolean canHaveWildcard) {
		// A null value, or one whose toString is empty, adds no condition, so an empty string
		// means no filter rather than a match on empty.
		if (value != null && !value.toString().isEmpty()) {
			values.add(new RoutingPriorityCriteriaItem(field, value, canHaveWildcard));
		}
	}

	private void addCriteria(String field, Object value) {
		addCriteria(field, value, false);
	}

	public boolean isEmpty() {
		return values.isEmpty();
	}

	public Collection<RoutingPriorityCriteriaItem> collection() {
		return Collections.unmodifiableCollection(values);
	}
	
	public String getCriteriaSQL() {
		StringBuilder sql = new StringBuilder();
		for (RoutingPriorityCriteriaItem item : values) {
			if (sql.length() > 0)
				sql.append(" AND ");
			sql.append(item.getCondition());
		}
		return sql.toString();
	}
	
	/**
	 * counterOnly selects count(o.id) and drops ORDER BY. The ORDER BY starts with IS NULL tests,
	 * grouping rows by which keys, source and destination are set, before names and priority are
	 * compared. Example: id 5 alone gives WHERE o.id = 5.
	 */
	public String generateSQL(boolean counterOnly) {
		String where = getCriteriaSQL();
		if (where.length() > 0)
			where = " WHERE " + where;
		String selFields = counterOnly ? "count(o.id)" : "o.id";
		return "SELECT " + selFields
		+ " FROM routing_priority o "
		+ " LEFT JOIN location on location.id = o.location_fk "
		+ " LEFT JOIN tenant ON tenant.id = o.partition_fk "
		+ " LEFT JOIN host ON host.id = o.host_fk "
		+ " LEFT JOIN dial_plan ON dial_plan.id = o.dial_plan_fk "
		+ " LEFT JOIN carrier_groups ON carrier_groups.id = o.carrier_group_fk "
		+ where
		+ (counterOnly ? "" : " ORDER BY (o.location_fk IS NULL), (o.partition_fk IS NULL), (o.host_fk IS NULL), (o.dial_plan_fk IS NULL), (o.source IS NULL), (o.destination IS NULL), location.name, tenant.name, host.name, dial_plan.name, o.source, o.destination, o.priority");
	}

	@Override
	public String toString() {
		return "RoutingPriorityFindCriteria [" + values.toString() + "]";
	}
}
