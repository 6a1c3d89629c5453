/*
 * Report engine function that sums a numeric field but takes each id's value only once, so rows
 * repeated by a join do not inflate the total. itemsAdvanced adds each row whose id is not yet in
 * knownIds. reportInitialized, and groupStarted for the named group, start a new sum and a new id
 * set. knownIds exists only after one of these has run, so a reset must come before the first row.
 * getValue returns the running sum at any point.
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
 * Sums the field values, taking each distinct id only once.
 * Rows where the id or the field value is missing are skipped.
 * The sum restarts when the configured group starts.
 */
public class DistinctSumFunction extends AbstractFunction {

    private static final long serialVersionUID = 1L;
    private String group;
    private String field;
    private String id;
    /**
     * Ids already counted since the last reset.
     */
    private Set<Number> knownIds;
    private BigDecimal sum = ZERO;
    /**
     * Initialised before any instance, because static fields are set up before instance fields
     * such as sum.
     */
    private static final BigDecimal ZERO = BigDecimal.valueOf(0.0);

    public DistinctSumFunction() {
    }

    public DistinctSumFunction(String name) {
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
        // With no group set, the sum runs over the whole report.
        if (mygroup == null) {
            return;
        }
        // The sum resets only when the named group starts.
        final Group gr = event.getReport().getGroup(event.getState().getCurrentGroupIndex());
        if (getGroup().equals(gr.getName())) {
            sum = ZERO;
            knownIds = new HashSet<>();
        }
    }

    public void reportInitialized(final ReportEvent event) {
        sum = ZERO;
        knownIds = new HashSet<>();
    }

    public void itemsAdvanced(final ReportEvent event) {
        final Object fieldValue = event.getDataRow().get(getField());
        final Object idValue = event.getDataRow().get(getId());

        Number v = (Number) fieldValue;
        Number i = (Number) idValue;

        // A value is added once per id.
        if (i != null && v != null && !knownIds.contains(i)) {
            // Going through the number's string keeps its decimal digits. For example, rows (id 7,
            // 5.5), (id 7, 5.5), (id 8, 2) give 7.5, because the second id-7 row is skipped.
            sum = sum.add(new BigDecimal(v.toString()));
            knownIds.add(i);
        }
    }

    public Object getValue() {
        return sum;
    }

    @Override
    public Expression getInstance() {
        // The copy starts from zero rather than carrying over this instance's total.
        final DistinctSumFunction function = (DistinctSumFunction) super.getInstance();
        function.sum = ZERO;
        return function;
    }
}
