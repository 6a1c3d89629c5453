/*
 * Contract for a queryable field: its select fragment, its field and select aliases, and a builder
 * for its SQL conditions.
 */
package com.syratec.inf.crm.sql;

import com.syratec.cc.interfaces.QueryConstant;
import com.syratec.util.CompareOperator;

public interface SqlQueryParameter {
	
	String getSelectFragment();
	
	String getFieldAlias();
	
	String getSelectAlias();

	String getSqlCompareString(CompareOperator condition, QueryConstant parameter);
}
