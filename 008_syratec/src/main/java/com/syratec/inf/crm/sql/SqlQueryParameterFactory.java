/*
 * Looks up the SQL query parameter that handles a given query alias.
 */
package com.syratec.inf.crm.sql;

import com.syratec.cc.interfaces.QueryAlias;

public interface SqlQueryParameterFactory {

	public SqlQueryParameter getParameter(QueryAlias fieldName);
}
