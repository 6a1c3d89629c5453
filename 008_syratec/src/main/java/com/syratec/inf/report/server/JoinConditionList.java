/*
 * Holds a query's join clauses, one per lookup table alias, and orders them for SQL. add rejects a
 * clause whose alias is already present. sort moves right joins to the end, then moves joins after
 * the join their base field refers to, and records where the first right join sits. Only sort sets
 * that position, so it should run after the last add and before shouldConditionBePlacedInWhere or
 * setAdditionalConditionsForRightJoin. buildJoinsSQL concatenates the clauses in list order.
 */
package com.syratec.inf.report.server;

import java.util.ArrayList;

public class JoinConditionList {
    private ArrayList<JoinCondition> list;
    /**
     * Index of the first right join found by the last sort, or -1 when there is none or sort has
     * not run.
     */
    private int                      firstRightJoinPosition = -1;

    public JoinConditionList() {
        list = new ArrayList<>();
    }

    public void clear() {
        list.clear();
    }

    public boolean isEmpty() {
        return list.isEmpty();
    }

    public JoinCondition findByLookupTableAlias(String alias) {
        int index = indexByLookupTableAlias(alias);
        return index < 0 ? null : list.get(index);
    }

    public int indexByLookupTableAlias(String alias) {
        // Null or empty aliases never match, so unparsed clauses are never treated as duplicates.
        if (alias == null || alias.isEmpty())
            return -1;
        for (int i = 0; i < list.size(); i++) {
            if (alias.equals(list.get(i).lookupTableAlias))
                return i;
        }
        return -1;
    }

    public boolean add(String joinSql) {
        if (joinSql == null || joinSql.trim().isEmpty())
            return false;
        JoinCondition cond = new JoinCondition();
        cond.setJoinString(joinSql);
        int existingIndex = indexByLookupTableAlias(cond.lookupTableAlias);
        if (existingIndex >= 0)//if there is a join for this table already
            return false;
        list.add(cond);
        return true;
    }

    public boolean shouldConditionBePlacedInWhere(String dbField) {
        if (firstRightJoinPosition < 0)// if right join does not exist - condition can be in "on" and in "where"
            return true;
        if (dbField == null)
            return false;
        String str = dbField.trim();
        if (str.isEmpty() || !Character.isLetter(str.charAt(0)))
            return false;
        // The alias is the text before the last dot. An alias that names no join gives -1 and so
        // false. With joins [a left, b right], "b.x" returns true and "a.x" false.
        String[] pair = JoinCondition.splitTwo(str, ".", true);
        String alias = pair.length > 1 ? pair[0] : str;
        int condJoinPosition = indexByLookupTableAlias(alias);
        return (condJoinPosition >= firstRightJoinPosition);
    }

    void moveItem(int indexFrom, int indexTo) {
        if (indexFrom == indexTo)
            return;
        // For a forward move, removal shifts the target left, so the item lands just after what
        // was at indexTo.
        JoinCondition item = list.remove(indexFrom);
        list.add(indexTo, item);
    }

    public void sort() {
        moveRightJoinsToEnd();
        moveDependenciesAfterBase();
        firstRightJoinPosition = -1;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).joinType == JoinCondition.JoinType.RIGHT_JOIN) {
                firstRightJoinPosition = i;
                break;
            }
        }
    }

    void moveRightJoinsToEnd() {
        // Walking backwards keeps the relative order within both kinds: [R1, L1, R2, L2] becomes
        // [L1, L2, R1, R2].
        int dstPos = list.size() - 1;
        for (int i = dstPos; i >= 0; i--) {
            JoinCondition item = list.get(i);
            if (item.joinType == JoinCondition.JoinType.RIGHT_JOIN) {
                moveItem(i, dstPos);
                dstPos--;
            }
        }
    }

    void moveDependenciesAfterBase() {
        // At most 100 passes. Each pass moves the first join found from the end whose base alias
        // belongs to a later join, placing it right after that join, and the loop stops once a
        // pass moves nothing.
        for (int j = 0; j < 100; j++) {
            boolean moved = false;
            for (int i = list.size() - 1; i >= 0; i--) {
                JoinCondition item = list.get(i);
                int baseIndex = indexByLookupTableAlias(item.baseFieldTableAlias);
                if (baseIndex > i) {
                    moveItem(i, baseIndex);
                    moved = true;
                    break;
                }
            }
            if (!moved)
                break;
        }

    }

    public int size() {
        return list.size();
    }

    public JoinCondition get(int index) {
        return list.get(index);
    }

    public JoinCondition getFirstRightJoin() {
        return firstRightJoinPosition >= 0 ? list.get(firstRightJoinPosition) : null;
    }

    public void setAdditionalConditionsForRightJoin(String condSQL) {
        JoinCondition rightJoin = getFirstRightJoin();
        if (rightJoin != null)
            rightJoin.setAdditionalConditionsForRightJoin(condSQL);
    }

    public String buildJoinsSQL() {
        StringBuilder res = new StringBuilder();
        for (JoinCondition cond : list) {
            res.append(cond.toString());
        }
        return res.toString();

    }

    @Override
    public String toString() {
        return buildJoinsSQL();
    }

}
