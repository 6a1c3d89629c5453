/*
 * Gives the share of the current row's field in the running total of the divisor field.
 * itemsAdvanced adds each row's divisor to divisorSum, and getValue divides the current row's
 * field by that total, so the result depends on the rows met so far. divisorSum is cleared at
 * report start and, when a group name is set, at each start of that group.
 */
package com.syratec.inf.report.pentahofunction;

import java.math.BigDecimal;

import org.pentaho.reporting.engine.classic.core.Group;
import org.pentaho.reporting.engine.classic.core.event.ReportEvent;
import org.pentaho.reporting.engine.classic.core.function.AbstractFunction;

/**
 * Share of the current row's field value in the sum of the divisor field over the configured
 * group (the rows of the group met so far). Null when there is no value or the sum is zero.
 */
public class ItemPercentageFunction extends AbstractFunction {

    private static final long serialVersionUID = 1L;
    private String group;
    private String field;
    private String divisor;
    private transient BigDecimal divisorSum = BigDecimal.ZERO;

    public ItemPercentageFunction() {
    }

    public ItemPercentageFunction(String name) {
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

    public String getDivisor() {
        return divisor;
    }

    public void setDivisor(final String divisor) {
        this.divisor = divisor;
    }

    @Override
    public void reportInitialized(final ReportEvent event) {
        divisorSum = BigDecimal.ZERO;
    }

    @Override
    public void groupStarted(final ReportEvent event) {
        if (getGroup() == null) {
            return;
        }
        final Group gr = event.getReport().getGroup(event.getState().getCurrentGroupIndex());
        if (getGroup().equals(gr.getName())) {
            divisorSum = BigDecimal.ZERO;
        }
    }

    @Override
    public void itemsAdvanced(final ReportEvent event) {
        // A row whose divisor is null or not a Number adds nothing to the total.
        Object value = event.getDataRow().get(getDivisor());
        if (value instanceof Number) {
            divisorSum = divisorSum.add(new BigDecimal(value.toString()));
        }
    }

    @Override
    public Object getValue() {
        Object value = getDataRow().get(getField());
        // A zero total is caught here, so the division never yields Infinity or NaN.
        if (!(value instanceof Number) || divisorSum.signum() == 0) {
            return null;
        }
        // With divisor values 20 and 30 met so far and a field of 10, the result is 10 / 50 = 0.2,
        // a fraction rather than a value multiplied by 100.
        return ((Number) value).doubleValue() / divisorSum.doubleValue();
    }
}
