/*
 * Keeps a BigDecimal sum, a count and a set of seen ids. reportInitialized clears all three, and
 * so does groupStarted for the configured group. itemsAdvanced adds a row the first time its id is
 * seen, and getValue divides sum by count. itemsAdvanced needs the id set that one of those resets
 * creates.
 */
package com.syratec.inf.report.pentahofunction;

import java.math.BigDecimal;
import java.util.HashSet;
import java.util.Set;

import org.pentaho.reporting.engine.classic.core.Group;
import org.pentaho.reporting.engine.classic.core.event.ReportEvent;
import org.pentaho.reporting.engine.classic.core.function.AbstractFunction;
import org.pentaho.reporting.engine.classic.core.function.Expression;

/**
 * Calculates the average of the field values, taking each distinct id only once.
 * Rows where the id or the field value is missing are skipped. If nothing was
 * counted, "-" is returned. Sums restart when the configured group starts.
 */
public class DistinctSumAvgFunction extends AbstractFunction {

    private static final long serialVersionUID = 1L;
    private String group;
    private String field;
    private String id;
    /**
     * Ids already added since the last reset. It stays null until reportInitialized or a matching
     * groupStarted creates it.
     */
    private Set<Number> knownIds;
    private BigDecimal sum = ZERO;
    private BigDecimal count = ZERO;
    private static final BigDecimal ZERO = BigDecimal.valueOf(0.0);

    public DistinctSumAvgFunction() {
    }

    public DistinctSumAvgFunction(String name) {
        this();
        setName(name);
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(final String g) {
        this.group = g;
    }

    public String getField() {
        return field;
    }

    public void setField(final String field) {
        this.field = field;
    }


    public String getId() {
        return id;
    }

    public void setId(final String field) {
        this.id = field;
    }

    public void groupStarted(final ReportEvent event) {
        final String mygroup = getGroup();
        if (mygroup == null) {
            return;
        }
        final Group gr = event.getReport().getGroup(event.getState().getCurrentGroupIndex());
        // Only the group whose name equals the configured one resets the totals. Any other group
        // that starts leaves them running.
        if (getGroup().equals(gr.getName())) {
            sum  = ZERO;
            count  = ZERO;
            knownIds = new HashSet<>();
        }
    }

    public void reportInitialized(final ReportEvent event) {
        sum = ZERO;
        count = ZERO;
        knownIds = new HashSet<>();
    }

    public void itemsAdvanced(final ReportEvent event) {
        final Object fieldValue = event.getDataRow().get(getField());
        final Object idValue = event.getDataRow().get(getId());

        // Both values are cast to Number, so a non-null value of another type throws
        // ClassCastException.
        Number v = (Number) fieldValue;
        Number i  = (Number) idValue;

        // Rows (id 1, 10), (id 1, 10) and (id 2, 20) give sum 30 and count 2, because the repeated
        // id 1 is skipped. Ids match by Number.equals, so Integer 1 and Long 1 count as different
        // ids.
        if(i != null && v != null && !knownIds.contains(i)) {
            // The value goes through its string form, so a double 0.1 enters as exactly 0.1 rather
            // than its binary expansion.
            sum = sum.add(new BigDecimal(v.toString()));
            count = count.add(BigDecimal.ONE);
            knownIds.add(i);
        }
    }

    public Object getValue() {
        if (count.compareTo(ZERO) != 0) {
            // The result keeps six decimals and rounds away from zero. Sum 10 over count 3 gives
            // 3.333334.
            return sum.divide(count, 6, BigDecimal.ROUND_UP);
        }
        return "-";
    }

    @Override
    public Expression getInstance() {
        final DistinctSumAvgFunction function = (DistinctSumAvgFunction) super.getInstance();
        // Totals are zeroed on the copy so that it doesn't start from this instance's running
        // values.
        function.sum = ZERO;
        function.count = ZERO;
        return function;
    }
}
