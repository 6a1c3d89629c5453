/*
 * Builds SQL text that selects whole records by one id, by an id list, or by joining a sub-select.
 */
package com.syratec.inf.crm.query;

import java.util.Collection;

public interface SelectRecordQueryBuilder {
	String buildSelectById();

	String buildSelectByIds(Collection<Long> ids);

	String buildSelectBySubSelect(String subSelect, String subSelectKey);
}
