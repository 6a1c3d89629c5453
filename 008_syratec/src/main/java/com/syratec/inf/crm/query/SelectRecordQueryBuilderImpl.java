/*
 * Precomputes SQL prefixes from the query fragments once in the constructor, so each build call
 * only appends the caller's values. Ids are written as long literals, while the sub-select text
 * and key alias are inserted verbatim.
 */
package com.syratec.inf.crm.query;

import com.google.common.base.Preconditions;

import java.util.Collection;

class SelectRecordQueryBuilderImpl implements SelectRecordQueryBuilder {
	private final String selectById;
	private final String selectByIds;
	private final String selectBySubqueryStart;
	private final String selectBySubqueryEnd;

	/**
	 * The order matters because result is mutated: the sub-select prefix is taken before WHERE is
	 * appended, and selectById is taken before " in ( " is appended.
	 */
	SelectRecordQueryBuilderImpl(CrmQueryFragments queryFragments) {
		StringBuilder result = new StringBuilder(1024);
		result.append(" Select ");
		result.append(queryFragments.getAllFieldsListFragment());
		result.append(queryFragments.getFromFragment());

		selectBySubqueryStart = result.toString() + " INNER JOIN ( ";
		String masterTableKey = queryFragments.getMasterTableKey();
		// With master key "m.id" and alias "rid" the tail becomes ") mm2 on m.id= mm2.rid".
		selectBySubqueryEnd = ") mm2 on " + masterTableKey + "= mm2.";

		result.append("\nWhere ").append(masterTableKey);
		selectById = result.toString() + " = ?";

		selectByIds = result.append(" in ( ").toString();
	}

	@Override
	public String buildSelectById() {
		return selectById;
	}

	@Override
	public String buildSelectByIds(Collection<Long> ids) {
		Preconditions.checkNotNull(ids);
		// An empty collection is rejected because the bare "in ( )" it would produce is not valid
		// SQL.
		Preconditions.checkArgument(!ids.isEmpty(), "ids is empty");

		StringBuilder query = new StringBuilder(selectByIds.length() + 256);
		query.append(selectByIds);

		boolean first = true;
		// Each element is unboxed to long, so a null id throws a NullPointerException.
		for (long id : ids) {
			if (first) {
				first = false;
			} else {
				query.append(", ");
			}
			query.append(String.valueOf(id));
		}

		query.append(" )");

		return query.toString();
	}

	@Override
	public String buildSelectBySubSelect(String subSelect, String masterKeySelectAlias) {
		Preconditions.checkNotNull(subSelect);
		Preconditions.checkArgument(subSelect.length() != 0, "subSelect is empty");

		StringBuilder query = new StringBuilder(
				selectBySubqueryStart.length() + subSelect.length() + selectBySubqueryEnd.length() + masterKeySelectAlias.length());

		query.append(selectBySubqueryStart);
		query.append(subSelect);
		query.append(selectBySubqueryEnd).append(masterKeySelectAlias);

		return query.toString();
	}
}
