/*
 * Parses one SQL left or right join clause into its join type, lookup table and alias, lookup key,
 * base field and one extra condition, and can rebuild SQL from those parts. setJoinString does the
 * parsing, using splitTwo to cut at separators outside unbalanced parentheses. It returns early
 * when the text does not fit the expected shape. toString prefers the original text and appends
 * any condition that JoinConditionList attaches to the first right join.
 */
package com.syratec.inf.report.server;

public class JoinCondition {
    enum JoinType {
        LEFT_JOIN, RIGHT_JOIN

    }

    JoinType joinType;
    String   baseField;
    String   baseFieldTableAlias;
    String   lookupKey;
    String   lookupTable;
    String   lookupTableAlias;
    String   additionalJoinCondition;
    String   joinString;
    String   additionalConditionsForRightJoin;

    public JoinCondition() {

    }

    public JoinCondition(String sql) {
        setJoinString(sql);
    }

    public void setAdditionalConditionsForRightJoin(String condSQL) {
        this.additionalConditionsForRightJoin = condSQL;
    }

    public String getAdditionalConditionsForRightJoin() {
        return additionalConditionsForRightJoin;
    }

    /**
     * The alias is the text before the last dot outside parentheses, so "ivr_part.campaign_fk"
     * gives ivr_part; a dotless expression leaves it unchanged.
     */
    void setBaseField(String fieldName) {
        this.baseField = fieldName;
        String[] parts = splitTwo(fieldName, ".", true);
        if (parts.length == 2)
            this.baseFieldTableAlias = parts[0];
    }

    public String getLookupTableAlias() {
        return lookupTableAlias;
    }

    public String buildJoinSQL() {
        StringBuilder res = new StringBuilder();
        res.append(joinType == JoinType.RIGHT_JOIN ? " right join " : " left join ");
        res.append(lookupTable);
        // setJoinString sets the alias to the table name when none is given, so it is written only
        // when it differs.
        if (lookupTableAlias != null && !lookupTable.equals(lookupTableAlias)) {
            res.append(" ");
            res.append(lookupTableAlias);
        }
        res.append(" on ");
        res.append(getLookupTableAlias());
        res.append(".");
        res.append(lookupKey);
        res.append("=");
        res.append(baseField);
        if (additionalJoinCondition != null) {
            res.append(" and ");
            res.append(additionalJoinCondition);
        }

        return res.toString();
    }

    /**
     * Accepts the position only when the text before it and the text from it on each hold as many
     * "(" as ")". It compares counts, not nesting order.
     */
    static boolean doesNotSplitBraces(String str, int pos) {
        int openBefore = 0;
        int closeBefore = 0;
        int openAfter = 0;
        int closeAfter = 0;
        for (int i = 0; i < str.length(); i++) {
            char ch = str.charAt(i);
            if (ch == '(') {
                if (i < pos)
                    openBefore++;
                else
                    openAfter++;
            } else if (ch == ')') {
                if (i < pos)
                    closeBefore++;
                else
                    closeAfter++;
            }

        }
        return openBefore == closeBefore && openAfter == closeAfter;
    }

    /**
     * Cuts at the last (reverse) or first match that passes doesNotSplitBraces and returns two
     * trimmed halves, or one element when none qualifies. Matching runs on the lowercased string,
     * so a lowercase splitBy matches any case. For example, splitting "t on (x on y)" on " on " in
     * reverse skips the inner match and gives "t" and "(x on y)".
     */
    static String[] splitTwo(String sourceString, String splitBy, boolean reverse) {
        String str = sourceString.trim();
        if (str.isEmpty() || str.length() <= splitBy.length())
            return new String[] { str.trim() };
        for (int pos = reverse ? str.length() - splitBy.length() : 0; pos >= 0 && pos <= str.length() - splitBy.length(); pos += reverse ? -1
                : 1) {
            pos = reverse ? str.toLowerCase().lastIndexOf(splitBy, pos) : str.toLowerCase().indexOf(splitBy, pos);
            if (pos < 0) {
                return new String[] { str.trim() };
            }
            if (doesNotSplitBraces(str, pos)) {
                final String s1 = str.substring(0, pos).trim();
                final String s2 = str.substring(pos + splitBy.length()).trim();
                return new String[] { s1, s2 };
            }

        }
        return new String[] { str.trim() };

    }

    /**
     * For "LEFT JOIN pd_campaign c ON c.id = ivr_part.campaign_fk AND c.deleted=0" it stores table
     * pd_campaign, alias c, key id, base field ivr_part.campaign_fk and extra condition
     * c.deleted=0. On an early return the raw text is kept, but fields set before the failing
     * step, such as joinType, stay as set.
     */
    void setJoinString(String query) {
        this.joinString = query;
        String joinContent;
        String sql = query.trim();
        if (sql.toLowerCase().startsWith("left join ")) {
            joinType = JoinType.LEFT_JOIN;
            joinContent = sql.substring("left join ".length()).trim();
        } else if (sql.toLowerCase().startsWith("right join ")) {
            joinType = JoinType.RIGHT_JOIN;
            joinContent = sql.substring("right join ".length()).trim();
        } else
            return;

        String[] onSplit = splitTwo(joinContent, " on ", true);
        if (onSplit.length < 2)
            return;
        String joinTable = onSplit[0];
        String cond = onSplit[1];

        String[] aliasSplit = splitTwo(joinTable, " ", true);
        String[] aliasAsSplit = splitTwo(joinTable, " as ", true);
        // Uses the " as " split when the space split finds nothing or gives an alias no shorter.
        // With "tbl as t" both give "t", so the table becomes "tbl" rather than "tbl as".
        if (aliasAsSplit.length == 2 && (aliasSplit.length < 2 || aliasSplit[1].length() >= aliasAsSplit[1].length())) {
            aliasSplit = aliasAsSplit;
        }
        String joinTableAlias = joinTable;
        if (aliasSplit.length > 1) {
            joinTableAlias = aliasSplit[1];
            joinTable = aliasSplit[0];
        }
        String additionalCond = null;
        // Splits only at the first " and " outside parentheses; everything after it becomes the
        // single extra condition.
        String[] andSplit = splitTwo(cond, " and ", false);
        if (andSplit.length > 1) {
            additionalCond = andSplit[1];
            cond = andSplit[0];
        }
        String[] eqSplit = splitTwo(cond, "=", false);
        if (eqSplit.length != 2)
            return;
        String leftSide = eqSplit[0];
        String rightSide = eqSplit[1];
        // Swapping puts the lookup alias side on the left, so "b.f = c.id" parses like "c.id =
        // b.f".
        if (rightSide.startsWith(joinTableAlias + ".")) {
            String tmp = leftSide;
            leftSide = rightSide;
            rightSide = tmp;
        }
        if (!leftSide.startsWith(joinTableAlias + '.'))
            return;

        String[] keySplit = splitTwo(leftSide, ".", true);
        if (keySplit.length != 2)
            return;
        String keyField = keySplit[1];

        this.lookupTable = joinTable;
        this.lookupTableAlias = joinTableAlias;
        this.lookupKey = keyField;
        this.additionalJoinCondition = additionalCond;
        setBaseField(rightSide);
    }

    @Override
    public String toString() {
        // A clause that could not be parsed is still emitted exactly as given.
        String res = joinString != null ? joinString : buildJoinSQL();
        if (additionalConditionsForRightJoin != null && !additionalConditionsForRightJoin.trim().isEmpty())
            res += " AND " + additionalConditionsForRightJoin;
        return res;
    }
}
