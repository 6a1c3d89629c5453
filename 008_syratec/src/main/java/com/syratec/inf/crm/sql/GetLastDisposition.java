/*
 * Builds, in the constructor, a SQL expression for the value of the field requested with 1001L.
 * That value comes from the slot whose field requested with 1002L is greatest among numbersCount
 * slots. Nested IFs test the slots in order against a GREATEST over COALESCE(field, -1), and the
 * last slot is the untested fallback. The expression serves as the field alias and, parenthesised
 * and aliased, as the select fragment, with a null empty marker.
 */
package com.syratec.inf.crm.sql;

import com.syratec.cc.interfaces.QueryCampaignNumberStateFieldAlias;
import com.syratec.cc.interfaces.QueryDbFunctionAlias;

import org.apache.commons.lang.StringUtils;

public class GetLastDisposition extends NumberReturnTypeFunction {
    private String selectFragment;
    private String fieldAlias;
    private String selectAlias;
    private static final Long EMPTY_VALUE = null;

    public boolean includeToSelect() {
        return selectFragment != null && selectFragment.length() > 0;
    }

    @Override
    public String getFieldAlias() {
        return fieldAlias;
    }

    @Override
    public String getSelectAlias() {
        return selectAlias;
    }

    public GetLastDisposition(QueryDbFunctionAlias definition, int numbersCount, String selectAlias, SqlQueryParameterFactory factory) {
        fieldAlias = buildStatement(numbersCount, factory);
        selectFragment = "(" + fieldAlias + ") AS " + selectAlias;
        this.selectAlias = selectAlias;
    }

    private String buildStatement(int numbersCount, SqlQueryParameterFactory factory) {
        SqlQueryParameter[] lastDispositions = new SqlQueryParameter[numbersCount];
        SqlQueryParameter[] lastDispositionTimes = new SqlQueryParameter[numbersCount];
        for (int i = 0; i < numbersCount; ++i) {
            // Both arrays are indexed by slot, so position i pairs one slot's two fields.
            lastDispositions[i] = factory.getParameter(new QueryCampaignNumberStateFieldAlias(1001L, i + 1));
            lastDispositionTimes[i] = factory.getParameter(new QueryCampaignNumberStateFieldAlias(1002L, i + 1));
        }

        String greatest = "GREATEST(";
        for (int i = 0; i < numbersCount; ++i) {
            greatest += "COALESCE( " + lastDispositionTimes[i].getFieldAlias() + ", -1 )"
                    + (i != numbersCount-1 ? "," : ")");
        }
        String previousIf = null;
        for (int i = 0; i < numbersCount; ++i) {
            String condition;
            if (i == numbersCount-1) {
                // The last slot closes the chain with numbersCount-1 parens, one for each IF
                // opened by an earlier slot. Three slots give "IF( t1 = G, d1, IF( t2 = G, d2,
                // d3))". One slot gives just d1, and zero slots leave the result null.
                previousIf = (previousIf == null ? "" : previousIf) + lastDispositions[i].getFieldAlias()
                        + StringUtils.leftPad("", numbersCount-1, ")");
            }
            else {
                // Earlier slots win ties. When no earlier slot matches, including when all are
                // empty, the last slot's value is returned.
                condition = "IF( " + lastDispositionTimes[i].getFieldAlias() + " = "
                        + greatest + ", " + lastDispositions[i].getFieldAlias() + ", ";
                previousIf = previousIf == null ? condition : previousIf + condition;
            }
        }
        return previousIf;
    }

    @Override
    public String getSelectFragment() {
        return selectFragment;
    }

    @Override
    public Long getEmptyValue() {
        return EMPTY_VALUE;
    }
}
