/*
 * Keeps a running average of a row field for a Pentaho report: the engine calls reportInitialized
 * once, groupStarted at each group start and itemsAdvanced for each row, and getValue reads the
 * count and sum those calls leave. Only a start of the group named by setGroup clears the totals;
 * with no group set, they run over the whole report.
 */
package com.syratec.inf.report.pentahofunction;

import java.math.BigDecimal;

import org.pentaho.reporting.engine.classic.core.Group;
import org.pentaho.reporting.engine.classic.core.event.ReportEvent;
import org.pentaho.reporting.engine.classic.core.function.AbstractFunction;

/**
 * Average of the numeric field values of the rows; rows without a number are skipped.
 * The average restarts when the configured group starts; null when no value was met.
 */
public class ItemAvgFunction extends AbstractFunction {

    private static final long serialVersionUID = 1L;
    private transient long count = 0;
    private transient BigDecimal sum = BigDecimal.ZERO;
    private String group;
    private String field;

    public ItemAvgFunction() {
    }

    public ItemAvgFunction(String name) {
        this();
        setName(name);
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(final String name) {
        this.group = name;
    }

    public String getField() {
        return field;
    }

    public void setField(final String field) {
        this.field = field;
    }

    @Override
    public void reportInitialized(final ReportEvent event) {
        count = 0;
        sum = BigDecimal.ZERO;
    }

    @Override
    public void groupStarted(final ReportEvent event) {
        if (getGroup() == null) {
            return;
        }
        final Group gr = event.getReport().getGroup(event.getState().getCurrentGroupIndex());
        if (getGroup().equals(gr.getName())) {
            count = 0;
            sum = BigDecimal.ZERO;
        }
    }

    @Override
    public void itemsAdvanced(final ReportEvent event) {
        Object value = event.getDataRow().get(getField());
        if (value instanceof Number) {
            // The value goes through its text into a BigDecimal, so the sum keeps decimal digits
            // exactly; for example 0.1 plus 0.2 sums to 0.3.
            sum = sum.add(new BigDecimal(value.toString()));
            count++;
        }
    }

    @Override
    public Object getValue() {
        if (count == 0) {
            return null;
        }
        // The division is done in double: a sum of 7 over a count of 2 gives 3.5.
        return sum.doubleValue() / count;
    }
}
