/*
 * Static helpers that turn a CRM filter into a SQL WHERE fragment and collect the CRM-field and
 * master-field aliases used by criteria and filters. getWhereFragmentForFilter renders each
 * condition through the parameter factory, then substitutes the rendered conditions into the
 * filter expression by their 1-based numbers. The find methods test condition left values (and,
 * for criteria, sort values) by type, and the criteria variants pass the criteria itself to the
 * filter variants. doesFilterContainCrmOrMasterFields applies the same type tests but returns at
 * the first match.
 */
package com.syratec.inf.crm;

import com.syratec.cc.campaign.nlm.db.QueryFunctionsBuilder;
import com.syratec.cc.interfaces.CrmCriteria;
import com.syratec.cc.interfaces.CrmCriteriaCondition;
import com.syratec.cc.interfaces.CrmFilter;
import com.syratec.cc.interfaces.CrmSortCondition;
import com.syratec.cc.interfaces.QueryCrmFieldAlias;
import com.syratec.cc.interfaces.QueryDbFunctionAlias;
import com.syratec.cc.interfaces.QueryMasterFieldAlias;
import com.syratec.cc.interfaces.TimeProvider;
import com.syratec.inf.crm.sql.CrmField;
import com.syratec.inf.crm.sql.CustomazibleSqlQueryParameterFactory;
import com.syratec.inf.crm.sql.DateTimeOrientedSqlQueryDbParameter;
import com.syratec.inf.crm.sql.SqlQueryParameter;
import com.syratec.inf.crm.sql.SqlQueryParameterFactory;
import com.google.common.base.Verify;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CrmCriteriaQueryBuilderUtils {

	private CrmCriteriaQueryBuilderUtils() {
		// DO NOT USE constructor for utility class
	}

	
	public static String getWhereFragmentForFilter(CrmFilter crmFilter ,CustomazibleSqlQueryParameterFactory fieldFactory, Map<CustomazibleSqlQueryParameterFactory.CustomParamType, ? extends CustomazibleSqlQueryParameterFactory.CustomParam> configurationParams, Map<CustomazibleSqlQueryParameterFactory.CustomParamType, ? extends CustomazibleSqlQueryParameterFactory.CustomParam> sessionParams){
		

		// A null filter, or a null or empty condition list, yields an empty string, and the filter
		// expression is then never read.
		if ((crmFilter == null) || (crmFilter.getConditions() == null) || (crmFilter.getConditions().size() == 0)){
			return "";
		}
		
		List<String> expressions = new ArrayList<>();
		int idx = 0;
		for( CrmCriteriaCondition condition : crmFilter.getConditions()){
			// Only the configuration params shape how the left value is resolved; session params
			// are consulted just for date-time parameters below.
			SqlQueryParameter alias = fieldFactory.getParameter(condition.leftValue, configurationParams);
            String expr;
            // Date-time comparisons need a clock, which is built from the session's
            // QUERY_FUNCTIONS entry instead of the system time.
            if (alias instanceof DateTimeOrientedSqlQueryDbParameter) {
                DateTimeOrientedSqlQueryDbParameter dateTimeParam = ((DateTimeOrientedSqlQueryDbParameter) alias);
                CustomazibleSqlQueryParameterFactory.SimpleCustomParam<QueryFunctionsBuilder> sessionQueryFunctionsBuilder = (CustomazibleSqlQueryParameterFactory.SimpleCustomParam<QueryFunctionsBuilder>)sessionParams.get(CustomazibleSqlQueryParameterFactory.CustomParamType.QUERY_FUNCTIONS);
                // A missing entry makes Verify throw VerifyException, so the two-argument overload
                // fails as soon as a condition resolves to a date-time parameter.
                Verify.verifyNotNull(sessionQueryFunctionsBuilder);
                final QueryFunctionsBuilder sessionTimeProvider = sessionQueryFunctionsBuilder.getValue();
                Verify.verifyNotNull(sessionTimeProvider);
                TimeProvider timeProvider = new TimeProvider() {
                        @Override
                        public long getTimeInMillis() {
                            return sessionTimeProvider.getEpochMillisecondsNow();
                        }

                        @Override
                        public long getStepToFutureInMillis() {
                            // Converts the step from minutes to milliseconds, e.g. 5 minutes gives
                            // 300000.
                            return sessionTimeProvider.getStepToFutureMinutes().intValue() * 60000L;
                        }
                };
                expr = dateTimeParam.getSqlCompareString(condition.operator, condition.rightValue, timeProvider);
            } else {
               expr = alias.getSqlCompareString(condition.operator, condition.rightValue);
            }
            // Each condition is parenthesised so that operators in the filter expression cannot
            // split it.
            expressions.add(" ( " + expr + " ) ");
		}

		StringBuilder whereResult = new StringBuilder(500);
		String expr = crmFilter.getFilterExpression();
		// Walks the expression: a run of digits names a condition by its 1-based number and is
		// replaced by its rendered text, and every other character is copied as is. For example,
		// "1 AND (2 OR 3)" becomes " ( e1 )  AND ( ( e2 )  OR  ( e3 ) )".
		while (expr.length() > 0){

            if (Character.isDigit( expr.charAt(0) ) ) {
                // Reuses idx to find the end of the digit run; if the digits reach the end of the
                // expression, idx equals its length.
                for (idx=1; idx < expr.length(); idx++ ){
                    if (!Character.isDigit( expr.charAt(idx) ) )
                        break;
                }
                // "12" selects index 11; a number of 0 or one above the condition count makes
                // expressions.get throw IndexOutOfBoundsException.
                int pos = Integer.valueOf(expr.substring(0, idx)) - 1;
                expr = expr.substring(idx);
                whereResult.append(expressions.get(pos));
            }
            else{
                whereResult.append(expr.charAt(0));
                expr = (expr.length() > 1)? expr.substring(1) : "";
            }
		}

		return whereResult.toString();
	}

    /**
     * Both maps are empty, so this overload works only for filters whose conditions never resolve
     * to date-time parameters.
     */
    public static String getWhereFragmentForFilter(CrmFilter crmFilter, CustomazibleSqlQueryParameterFactory fieldFactory) {
        return getWhereFragmentForFilter(crmFilter, fieldFactory, Collections.emptyMap(), Collections.emptyMap());
    }



	/**
	 * Searches {@link QueryCrmFieldAlias}s into sort conditions and filter conditions of given {@link CrmCriteria}
	 */
	public static Set<? extends QueryCrmFieldAlias> findCrmFieldsIntoCriteria(CrmCriteria criteria) {
		Set<QueryCrmFieldAlias>  foundCrmFields;
		if(criteria != null){
			foundCrmFields = new HashSet<>();
			if (criteria.getSortConditions() != null) {
				for (CrmSortCondition sortCondition : criteria.getSortConditions()) {
					if (sortCondition.sortValue instanceof QueryCrmFieldAlias) {
						foundCrmFields.add((QueryCrmFieldAlias) sortCondition.sortValue);
					}
				}
			}
			// The criteria is passed as a filter, so its condition left values are added to the
			// sort-value matches.
			foundCrmFields.addAll(findCrmFieldsIntoFilter(criteria));
		}else{
			// A null criteria gives an immutable empty set, so callers must not add to the result.
			foundCrmFields = Collections.emptySet();
		}
		return foundCrmFields;
	}

	/**
	 * Searches {@link QueryCrmFieldAlias}s into all available left values of {@link CrmCriteriaCondition} of {@link CrmFilter} 
	 */
	public static Set<? extends QueryCrmFieldAlias> findCrmFieldsIntoFilter(CrmFilter filter) {
		Set<QueryCrmFieldAlias>  foundCrmFields;
		if( (filter != null) && (filter.getConditions() != null) && (filter.getConditions().size() > 0)){
			foundCrmFields = new HashSet<>();

			for ( CrmCriteriaCondition crmCondition : filter.getConditions() ) {
				if (crmCondition.leftValue instanceof QueryCrmFieldAlias) {
					foundCrmFields.add((QueryCrmFieldAlias) crmCondition.leftValue);
				} else if(crmCondition.leftValue instanceof QueryDbFunctionAlias){
					// A DB function alias is no CRM field alias itself; the CRM fields it uses are
					// collected, so dependencies inside functions are reported.
					foundCrmFields.addAll(((QueryDbFunctionAlias)crmCondition.leftValue).getUsedCrmFields());
				}
			}
		}else{
			// Also immutable: a null filter or an empty condition list gives no fields.
			foundCrmFields = Collections.emptySet();
		}
		return foundCrmFields;
	}

	/**
	 * Searches {@link QueryMasterFieldAlias}s into sort conditions and filter conditions of given {@link CrmCriteria}
	 */
	public static Set<? extends QueryMasterFieldAlias> findMasterFieldsIntoCriteria(CrmCriteria criteria) {
		Set<QueryMasterFieldAlias>  foundMasterFields;
		if(criteria != null){
			foundMasterFields = new HashSet<>();
			if (criteria.getSortConditions() != null) {
				for (CrmSortCondition sortCondition : criteria.getSortConditions()) {
					if (sortCondition.sortValue instanceof QueryMasterFieldAlias) {
						foundMasterFields.add((QueryMasterFieldAlias) sortCondition.sortValue);
					}
				}
			}
			// Adds master fields from condition left values to those found in sort conditions.
			foundMasterFields.addAll(findMasterFieldsIntoFilter(criteria));
		}else{
			foundMasterFields = Collections.emptySet();
		}
		return foundMasterFields;
	}

	/**
	 * Searches {@link QueryMasterFieldAlias}s into all available left values of {@link CrmCriteriaCondition} of {@link CrmFilter} 
	 */
	public static Set<? extends QueryMasterFieldAlias> findMasterFieldsIntoFilter(CrmFilter filter) {
		Set<QueryMasterFieldAlias>  foundMasterFields;
		if( (filter != null) && (filter.getConditions() != null) && (filter.getConditions().size() > 0)){
			foundMasterFields = new HashSet<>();

			for ( CrmCriteriaCondition crmCondition : filter.getConditions() ) {
				// Unlike the CRM variant, DB function aliases are not inspected here.
				if (crmCondition.leftValue instanceof QueryMasterFieldAlias) {
					foundMasterFields.add((QueryMasterFieldAlias) crmCondition.leftValue);
				}
			}
		}else{
			foundMasterFields = Collections.emptySet();
		}
		return foundMasterFields;
	}

	public static CrmField getSortField(CrmCriteria crmCriteria, SqlQueryParameterFactory fieldFactory, int index) {
		// The index must lie within the sort conditions; the cast throws ClassCastException if the
		// factory resolves the sort value to anything other than a CrmField.
		return (CrmField) fieldFactory.getParameter(crmCriteria.getSortConditions().get(index).sortValue);
	}

	/**
	 * Checks that given filter has left values which are represented through crm field, master field
	 * or db function using crm fields
	 */
	public static boolean doesFilterContainCrmOrMasterFields(CrmFilter filter) {
		// Returns false for a null filter or null conditions; a function alias counts only when it
		// uses at least one CRM field.
		if ((filter != null) && (filter.getConditions() != null))
			for (CrmCriteriaCondition condition : filter.getConditions())
				if (condition.leftValue instanceof QueryCrmFieldAlias || condition.leftValue instanceof QueryMasterFieldAlias)
					return true;
				else if(condition.leftValue instanceof QueryDbFunctionAlias && ((QueryDbFunctionAlias)condition.leftValue).getUsedCrmFields().size() > 0)
					return true;
		return false;
	}

}
