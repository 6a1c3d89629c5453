/*
 * Checks that when the criteria hold more field conditions than the lookup allows,
 * MaxFieldLookupOptimizer drops field conditions but keeps a condition on a database function. The
 * criteria join one dial-attempts function condition and 60 field equalities with ALL grouping.
 * The mocked parameters render every comparison as the same SQL text, so only the count and kind
 * of conditions matter.
 */
package com.syratec.inf.crm.query;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.syratec.cc.interfaces.CrmCriteriaCondition;
import com.syratec.cc.interfaces.CrmCriteriaExt;
import com.syratec.cc.interfaces.QueryAlias;
import com.syratec.cc.interfaces.QueryCrmFieldAlias;
import com.syratec.cc.interfaces.QueryDbFunctionAlias;
import com.syratec.cc.interfaces.QueryScalar;
import com.syratec.expression.ConditionGrouping;
import com.syratec.inf.crm.sql.SqlQueryParameter;
import com.syratec.inf.crm.sql.SqlQueryParameterFactory;
import com.syratec.inf.interfaces.CRMFieldDataType;
import com.syratec.inf.interfaces.CrmCriteriaExtImpl;
import com.syratec.util.CompareOperator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

class MaxFieldLookupOptimizerTest {

    @Test
    void truncationKeepsFunctionConditions() {
        List<CrmCriteriaCondition> conditions = new ArrayList<>();
        // A function condition with no arguments that compares the dial attempt count with 3. It
        // comes first in the list and must still be present after truncation.
        CrmCriteriaCondition attempts = new CrmCriteriaCondition(
                new QueryDbFunctionAlias("GetNumberOfDialAttempts", Collections.<QueryAlias>emptyList()),
                CompareOperator.LESS_THAN, new QueryScalar(CRMFieldDataType.NUMBER, "3"));
        conditions.add(attempts);
        // Sixty field conditions, enough for optimize to report the lookup limit as exceeded.
        for (long id = 1; id <= 60; id++) {
            conditions.add(new CrmCriteriaCondition(new QueryCrmFieldAlias(id), CompareOperator.EQUALS,
                    new QueryScalar(CRMFieldDataType.STRING, "v" + id)));
        }
        CrmCriteriaExtImpl criteria = new CrmCriteriaExtImpl();
        criteria.setFilterParams(conditions, ConditionGrouping.ALL, null);

        SqlQueryParameter parameter = mock(SqlQueryParameter.class);
        // Every condition maps to one mocked parameter with a fixed comparison string, so no real
        // field metadata is needed.
        when(parameter.getSqlCompareString(any(), any())).thenReturn("f.value = 'v'");
        SqlQueryParameterFactory factory = mock(SqlQueryParameterFactory.class);
        when(factory.getParameter(any())).thenReturn(parameter);

        MaxFieldLookupOptimizer.OptimizationResult result = MaxFieldLookupOptimizer.optimize(criteria, factory, true);

        assertTrue(result.hasExceededLookupLimit());
        CrmCriteriaExt optimized = result.getCrmCriteria();
        // Membership is checked by the condition object itself. On failure, the kept conditions
        // are printed.
        assertTrue(optimized.getConditions().contains(attempts), String.valueOf(optimized.getConditions()));
    }
}
