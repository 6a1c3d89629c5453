/*
 * Builds, in the constructor, a SQL sum of the field requested with 1003L over numbersCount slots,
 * counting each empty slot as zero. The sum is the field alias, and its parenthesised, aliased
 * form is the select fragment. Zero is the empty marker.
 */
package com.syratec.inf.crm.sql;

import com.syratec.cc.interfaces.QueryCampaignNumberStateFieldAlias;
import com.syratec.cc.interfaces.QueryDbFunctionAlias;

public class GetNumberOfDialAttempts extends NumberReturnTypeFunction {
    private String selectFragment;
    private String fieldAlias;
    private String selectAlias;
    private static final Long EMPTY_VALUE = 0L;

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

    public GetNumberOfDialAttempts(QueryDbFunctionAlias definition, int numbersCount, String selectAlias, SqlQueryParameterFactory factory) {
        fieldAlias = buildStatement(numbersCount, factory);
        selectFragment = "(" + fieldAlias + ") AS " + selectAlias;
        this.selectAlias = selectAlias;
    }

    private String buildStatement(int numbersCount, SqlQueryParameterFactory factory) {
        SqlQueryParameter[] dialAttempts = new SqlQueryParameter[numbersCount];
        for (int i = 0; i < numbersCount; ++i) {
            dialAttempts[i] = factory.getParameter(new QueryCampaignNumberStateFieldAlias(1003L, i + 1));
        }

        String text = "";
        for (int i = 0; i < numbersCount; ++i) {
            // For slots a and b this gives "COALESCE(a, 0 ) + COALESCE(b, 0 )". The COALESCE keeps
            // a single empty slot from turning the whole sum into NULL. Zero slots give an empty
            // string.
            text += "COALESCE(" + dialAttempts[i].getFieldAlias() + ", " + EMPTY_VALUE + " )"
                    + (i != numbersCount-1 ? " + " : "");
        }
        return text;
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
