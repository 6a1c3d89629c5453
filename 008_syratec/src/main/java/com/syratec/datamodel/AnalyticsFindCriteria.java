/*
 * Collects search filters on analytics_space and renders them as a SELECT statement. The
 * four-argument constructor adds one AnalyticsCriteriaItem per non-empty argument. getCriteriaSQL
 * joins their conditions with AND, and generateSQL wraps the result in either a count query or an
 * ordered id query.
 */
package com.syratec.datamodel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class AnalyticsFindCriteria {
    List<AnalyticsCriteriaItem> values = new ArrayList<>(10);
    
    public AnalyticsFindCriteria(Long id, String name, String analytics_url1, String analytics_url2) {
        addCriteria("o.id", id);
        
        addCriteria("o.name", name);

        addCriteria("o.analytics_url1", analytics_url1, true);
        
        addCriteria("o.analytics_url2", analytics_url2, true);
    }

    public AnalyticsFindCriteria() {
    }

    private void addCriteria(String field, Object value, boolean canHaveWildcard) {
        // Null and empty-string arguments add no condition, so a constructor call with all
        // arguments null yields no WHERE clause at all.
        if (value == null || value.toString().isEmpty()) {
            return;
        }
        values.add(new AnalyticsCriteriaItem(field, value, canHaveWildcard));
    }

    private void addCriteria(String field, Object value) {
        addCriteria(field, value, false);
    }

    public boolean isEmpty() {
        return values.isEmpty();
    }

    public Collection<AnalyticsCriteriaItem> collection() {
        return Collections.unmodifiableCollection(values);
    }
    
    public String getCriteriaSQL() {
        StringBuilder sql = new StringBuilder();
        for (AnalyticsCriteriaItem item : values) {
            if (sql.length()>0 ) {
                sql.append(" AND ");
            }
            sql.append(item.getCondition());
        }
        return sql.toString();
    }

    /**
     * With only id 5 set and counterOnly false, this returns "SELECT o.id FROM analytics_space o
     * WHERE o.id = 5" followed by the ORDER BY. With counterOnly true it selects count(o.id) and
     * leaves out the ordering.
     */
    public String generateSQL(boolean counterOnly) {
        String where = getCriteriaSQL();
        if (where.length()>0 ) {
            where = " WHERE "+ where;
        }

        String selFields = counterOnly ? "count(o.id)" : "o.id";
        // The IS NULL terms come first so that, for the name and then each URL in turn, rows
        // holding a null sort after rows holding a value.
        String orderBy = counterOnly ? "" : " ORDER BY (o.name IS NULL), (o.analytics_url1 IS NULL),(o.analytics_url2 IS NULL), o.name, o.analytics_url1, o.analytics_url2";
        return "SELECT " + selFields + " FROM analytics_space o " + where + orderBy;
    }
    @Override
    public String toString() {
        return "AnalyticsFindCriteria [" + values.toString() + "]";
    }

}
