/*
 * Turns a comparison operator and a query constant into an SQL condition on the field alias that
 * the subclass supplies through getFieldAlias. Only scalar constants are accepted. The public
 * method checks the type and passes scalars to a private builder. That builder treats a null or
 * empty value as a test for presence or absence, or as a constant 1 or 0. Any other value is
 * quoted into a comparison with explicit NULL handling.
 */
package com.syratec.inf.crm.sql;

import com.syratec.cc.interfaces.QueryConstant;
import com.syratec.cc.interfaces.QueryScalar;
import com.syratec.inf.SqlUtil;
import com.syratec.util.CompareOperator;

public abstract class SqlQueryDbParameter implements SqlQueryParameter {
	
	@Override
	public String getSqlCompareString(CompareOperator compareOperator, QueryConstant parameter) {
		// Any constant that is not a QueryScalar ends in an IllegalArgumentException that names
		// its class.
		if (parameter instanceof QueryScalar) {
			return getSqlCompareString(compareOperator, (QueryScalar) parameter);
		}
		throw new IllegalArgumentException("unsupported query parameter class: " + parameter.getClass());
	}

	private String getSqlCompareString(CompareOperator compareOperator, QueryScalar parameter) {
		String fieldAlias = getFieldAlias();
		String value = parameter.getValue();
		// With no value there is nothing to compare, so each operator maps to IS NULL, IS NOT
		// NULL, or a constant 1 or 0; for example, CONTAINS with an empty value yields 1.
		if ((value == null) || (value.length() == 0)) {
			switch (compareOperator) {
			case EQUALS:
			case LIKE:
			case LESS_OR_EQUAL_THAN:
			case IS_NULL:
				return fieldAlias + " IS NULL ";
			case GREATER_THAN:
			case NOT_EQUAL_TO:
			case IS_NOT_NULL:
				return fieldAlias + " IS NOT NULL ";
			case LESS_THAN:
				return " 0 ";
			case STARTS_WITH:
			case CONTAINS:
			case ENDS_WITH:
			case GREATER_OR_EQUAL_THAN:
				return " 1 ";
			default:
				return " 0 ";
			}
		}

		String quotedValue = SqlUtil.quoteSQLString(value);
		switch (compareOperator) {
		case EQUALS:
			return fieldAlias + " = " + quotedValue + " AND " + fieldAlias + " IS NOT NULL ";
		case LIKE:
			// Runs of percent signs collapse to one, so a%%%b becomes a%b and %%% becomes %, which
			// the next line turns into the constant 1.
			if ((value.length() > 1) && (value.indexOf('%') != -1)) {
				value = value.replaceAll("%+", "%");
			}
			return value.equals("%") ? " 1 " : (fieldAlias + " LIKE "
					+ SqlUtil.quoteSQLString(value, true) + " AND "
					+ fieldAlias + " IS NOT NULL ");
		case LESS_OR_EQUAL_THAN:
			return fieldAlias + " <= " + quotedValue + " OR " + fieldAlias
					+ " IS NULL";
		case IS_NULL:
			return fieldAlias + " IS NULL ";
		case GREATER_THAN:
			return fieldAlias + " > " + quotedValue + " AND " + fieldAlias
					+ " IS NOT NULL ";
		case NOT_EQUAL_TO:
			return fieldAlias + " <> " + quotedValue + " OR " + fieldAlias
					+ " IS NULL";
		case IS_NOT_NULL:
			return fieldAlias + " IS NOT NULL ";
		case LESS_THAN:
			return fieldAlias + " < " + quotedValue + " OR " + fieldAlias
					+ " IS NULL";
		case STARTS_WITH:
			return fieldAlias
					+ " LIKE "
					+ SqlUtil.quoteSQLString(
							SqlUtil.escapeLikeSymbols(value) + '%', true)
					+ " AND " + fieldAlias + " IS NOT NULL ";
		case CONTAINS:
			return fieldAlias
					+ " LIKE "
					+ SqlUtil.quoteSQLString(
							'%' + SqlUtil.escapeLikeSymbols(value) + '%', true)
					+ " AND " + fieldAlias + " IS NOT NULL ";
		case ENDS_WITH:
			return fieldAlias
					+ " LIKE "
					+ SqlUtil.quoteSQLString(
							'%' + SqlUtil.escapeLikeSymbols(value), true)
					+ " AND " + fieldAlias + " IS NOT NULL ";
		case GREATER_OR_EQUAL_THAN:
			return fieldAlias + " >= " + quotedValue + " AND " + fieldAlias
					+ " IS NOT NULL ";
		default:
			return " 0 ";
		}
	}

}
