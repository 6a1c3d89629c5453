/*
 * Builds, once in the constructor, a SQL expression for the zero-based index of the slot whose
 * state field holds the greatest value among numbersCount slots. It yields NULL when every slot is
 * empty. The factory resolves each slot's field, a GREATEST over COALESCE(field, -1) finds the
 * largest value, and nested IF tests pick the first slot equal to it. The expression serves as the
 * field alias and, parenthesised and aliased, as the select fragment.
 */
package com.syratec.inf.crm.sql;

import com.syratec.cc.interfaces.QueryCampaignNumberStateFieldAlias;
import com.syratec.cc.interfaces.QueryDbFunctionAlias;

import org.apache.commons.lang.StringUtils;

public class GetLastAttemptedNumberIndex extends NumberReturnTypeFunction {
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

    public GetLastAttemptedNumberIndex(QueryDbFunctionAlias definition, int numbersCount, String selectAlias, SqlQueryParameterFactory factory) {
        fieldAlias = buildStatement(numbersCount, factory);
        selectFragment = "(" + fieldAlias + ") AS " + selectAlias;
        this.selectAlias = selectAlias;
    }

    private String buildStatement(int numbersCount, SqlQueryParameterFactory factory) {
        SqlQueryParameter[] lastDispositionTimes = new SqlQueryParameter[numbersCount];
        for (int i = 0; i < numbersCount; ++i) {
            // Slots are 1-based in the alias but 0-based in the index this expression returns.
            lastDispositionTimes[i] = factory.getParameter(new QueryCampaignNumberStateFieldAlias(1002L, i + 1));
        }

        //@formatter:off
        final StringBuilder greatest = new StringBuilder("GREATEST(");
        for (int i = 0; i < numbersCount; ++i) {
            // Missing values become -1 so that GREATEST still yields a number. Two slots give
            // "GREATEST(COALESCE( a, -1 ),COALESCE( b, -1 ))".
            greatest.append("COALESCE( ")
                    .append(lastDispositionTimes[i].getFieldAlias())
                    .append(", -1 )")
                    .append(i != numbersCount-1 ? "," : ")");
        }
        //@formatter:on

        StringBuilder previousIf = null;
        final StringBuilder startWith = new StringBuilder();

        // A greatest value of -1 means no slot has a value. The outer IF then returns the null
        // marker, which is appended as the SQL literal null.
        startWith.append("IF( -1 = ")
                .append(greatest)
                .append(" , ")
                .append(EMPTY_VALUE)
                .append(" , ");

        for (int i = 0; i < numbersCount; ++i) {

            //@formatter:off
            final StringBuilder condition = new StringBuilder();
            // The raw column is compared, not the coalesced one, so an empty slot never matches.
            // Earlier IFs are tested first, so ties go to the lowest index.
            condition.append("IF( ")
                    .append(lastDispositionTimes[i].getFieldAlias())
                    .append(" = ")
                    .append(greatest)
                    .append(", ");
            condition.append(i)
                    .append(", ");


            // StringBuilder.append returns the same builder, so previousIf stays on startWith and
            // each condition nests inside the one before.
            previousIf = previousIf == null
                    ? startWith.append(condition)
                    : previousIf.append(condition);
            //@formatter:on
        }

        if (previousIf == null){
            previousIf = new StringBuilder();
        }

        // The innermost else is null, and there is one closing paren per condition plus one for
        // the outer IF. For slots a and b this gives "IF( -1 = G , null , IF( a = G, 0, IF( b = G,
        // 1, null)))". With zero slots the result is just "null".
        previousIf.append(EMPTY_VALUE)
                .append(StringUtils.leftPad("", numbersCount == 0 ? 0 : numbersCount+1, ")"));

        return previousIf.toString();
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
