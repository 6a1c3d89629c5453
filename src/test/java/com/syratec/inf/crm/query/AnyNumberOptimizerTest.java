/*
 * Tests how checkForAnyPhoneNumberStrategy rewrites a custom filter expression in which several
 * conditions compare phone number fields. In that expression, conditions are named by their
 * 1-based position in the list. Both tests use more than nine conditions, so ids reach two digits.
 * This checks that renumbering and the search for the OR chain treat 10, 11 and 12 as whole ids
 * and not as separate digits.
 */
package com.syratec.inf.crm.query;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.syratec.cc.interfaces.CrmCriteriaCondition;
import com.syratec.cc.interfaces.CrmCriteriaExt;
import com.syratec.cc.interfaces.QueryCrmFieldAlias;
import com.syratec.cc.interfaces.QueryCrmNumberFieldAlias;
import com.syratec.cc.interfaces.QueryScalar;
import com.syratec.expression.ConditionGrouping;
import com.syratec.inf.interfaces.CRMFieldDataType;
import com.syratec.inf.interfaces.CrmCriteriaExtImpl;
import com.syratec.util.CompareOperator;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class AnyNumberOptimizerTest {

    /**
     * Equality on the number field alias of the given id with a phone-typed value; the optimizer
     * merges these conditions.
     */
    private static CrmCriteriaCondition number(long fieldId) {
        return new CrmCriteriaCondition(new QueryCrmNumberFieldAlias(fieldId), CompareOperator.EQUALS,
                new QueryScalar(CRMFieldDataType.PHONE, "5551234"));
    }

    /**
     * Equality on an ordinary field, with a value that includes the id so that each text condition
     * differs from the others.
     */
    private static CrmCriteriaCondition text(long fieldId) {
        return new CrmCriteriaCondition(new QueryCrmFieldAlias(fieldId), CompareOperator.EQUALS,
                new QueryScalar(CRMFieldDataType.STRING, "x" + fieldId));
    }

    /**
     * Custom grouping makes the optimizer follow the given expression instead of a fixed AND or OR
     * of all conditions.
     */
    private static CrmCriteriaExt criteria(List<CrmCriteriaCondition> conditions, String expression) {
        CrmCriteriaExtImpl criteria = new CrmCriteriaExtImpl();
        criteria.setFilterParams(conditions, ConditionGrouping.CUSTOM, expression);
        return criteria;
    }

    @Test
    void renumberingKeepsIdsWithSeveralDigits() {
        // conditions 1, 3 and 4 are the numbers; 2 and 5..12 are other fields
        List<CrmCriteriaCondition> conditions = new ArrayList<>();
        conditions.add(number(1));
        conditions.add(text(102));
        conditions.add(number(2));
        conditions.add(number(3));
        for (long id = 105; id <= 112; id++) {
            conditions.add(text(id));
        }
        CrmCriteriaExt result = AnyNumberOptimizer.checkForAnyPhoneNumberStrategy(criteria(conditions,
                "(1 OR 3 OR 4) AND 2 AND 5 AND 6 AND 7 AND 8 AND 9 AND 10 AND 11 AND 12"));

        // The three number conditions merge into one new condition with id 10, placed first. The
        // other conditions close up in order: old 2 becomes 1, 5 becomes 2, and 12 becomes 9.
        assertEquals("((10)) AND 1 AND 2 AND 3 AND 4 AND 5 AND 6 AND 7 AND 8 AND 9", result.getFilterExpression());
    }

    @Test
    void numberChainIsNotFoundInsideLongerId() {
        // conditions 1..3 are the numbers, OR-joined after condition 11
        List<CrmCriteriaCondition> conditions = new ArrayList<>();
        conditions.add(number(1));
        conditions.add(number(2));
        conditions.add(number(3));
        for (long id = 104; id <= 111; id++) {
            conditions.add(text(id));
        }
        CrmCriteriaExt result = AnyNumberOptimizer.checkForAnyPhoneNumberStrategy(criteria(conditions,
                "11 OR 1 OR 2 OR 3 OR 4 OR 5 OR 6 OR 7 OR 8 OR 9 OR 10"));

        // Eleven conditions with three merged into one leaves 9. The chain 1 OR 2 OR 3 is found
        // after 11 and not inside it. Old 11 becomes 8, the merged condition becomes 9, and old 4
        // to 10 become 1 to 7.
        assertEquals(9, result.getConditions().size());
        assertEquals("8 OR(9)OR 1 OR 2 OR 3 OR 4 OR 5 OR 6 OR 7", result.getFilterExpression());
    }
}
