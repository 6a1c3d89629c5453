package com.syratec.inf.report.pentahofunction;

import java.math.BigDecimal;

import org.pentaho.reporting.engine.classic.core.Group;
import org.pentaho.reporting.engine.classic.core.event.ReportEvent;
import org.pentaho.reporting.engine.classic.core.function.AbstractFunction;

/**
 * calculate weighted average of a field value and another counter field on condition that group has changed. if group has changed, the function recalculates weighted average.
 * Weighted average is not a mathematical function, it simply sums up the product of f1 and f2 and divides this result by sum of the counter values
 *
 */
public class WeightedAvgFunction extends AbstractFunction {

    /**
     * serialization field ID [default 0L = zero]
     */
    private static final long serialVersionUID = 0L;
    /**
     * internal countr, meant to be cumulative and account for all rows met
     */
    private transient double counter = 0;
    /**
     * internal sum of all rows multipied by the correcponding counter values
     */
    private transient double sum = 0;
    /**
     * group name. if this group is changed or starts, the counter and sum are reset
     */
    private String group;
    /**
     * field to multipy by a counter field
     */
    private String field;
    /**
     * counter field to multiply by.
     */
    private String counterField;

    /**
     * constructor with the name of the function
     *
     * @param name name of the function
     */
    public WeightedAvgFunction(String name) {
        // this() keeps both constructors on the same initialization before the name is applied.
        this();
        setName(name);
    }

    /**
     * empty constructor
     */
    public WeightedAvgFunction() {
    }

    /**
     * initialize internal state when the report is initialized
     *
     * @see org.pentaho.reporting.engine.classic.core.function.Function#reportInitialized(org.pentaho.reporting.engine.classic.core.event.ReportEvent)
     */
    @Override
    public void reportInitialized(ReportEvent event) {
        counter = 0;
        sum = 0;
    }

    /**
     * whenever the group changes, the internal state is reset
     *
     * @see org.pentaho.reporting.engine.classic.core.function.Function#groupStarted(org.pentaho.reporting.engine.classic.core.event.ReportEvent)
     */
    @Override
    public void groupStarted(final ReportEvent event) {
        final String mygroup = getGroup();
        // With no group configured, totals are reset only at report start and accumulate over the
        // whole report.
        if (mygroup == null) {
            return;
        }
        final Group group = event.getReport().getGroup(event.getState().getCurrentGroupIndex());
        // Only the start of the named group resets the totals, and starts of other nested groups
        // leave them unchanged.
        if (getGroup().equals(group.getName())) {
            counter = 0;
            sum = 0;
        }
    }

    /**
     * Group whose start resets the internal state
     *
     * @return group name
     */
    public String getGroup() {
        return group;
    }

    /**
     * Group name to set
     *
     * @param name group name
     */
    public void setGroup(final String name) {
        this.group = name;
    }

    /**
     * field that is multiplied by the counter field
     *
     * @return field name
     */
    public String getField() {
        return field;
    }

    /**
     * get counter field name
     *
     * @return value
     */
    public String getCounterField() {
        return counterField;
    }

    /**
     * set counter field name
     *
     * @param counterField value
     */
    public void setCounterField(String counterField) {
        this.counterField = counterField;
    }

    /**
     * set field name to be multipied by the counter
     *
     * @param field value
     */
    public void setField(final String field) {
        this.field = field;
    }

    /**
     * get data rows field value converted to double
     *
     * @param event report engine event
     * @param field name
     * @return field value
     */
    Double getFieldDoubleValue(final ReportEvent event, String field) {
        Object fieldValue = event.getDataRow().get(field);
        if (fieldValue == null) {
            return null;
        }
        try {
            // A value that is not a Number causes a ClassCastException, which is caught and yields
            // 0.0, so that row still counts with a weight or value of zero. Only null skips the
            // row.
            Number n = ((Number) fieldValue);
            // Converting through the decimal string keeps the Number's printed value before taking
            // the double.
            return new BigDecimal(n.toString()).doubleValue();
        } catch (Exception e) {
            return 0.0;
        }
    }

    /**
     * respond to events advances in the data row. multiply field by counter field and add
     *
     * @see org.pentaho.reporting.engine.classic.core.function.Function#itemsAdvanced(org.pentaho.reporting.engine.classic.core.event.ReportEvent)
     */
    @Override
    public void itemsAdvanced(final ReportEvent event) {
        Double currentCounterValue = getFieldDoubleValue(event, getCounterField());
        Double currentFieldValue = getFieldDoubleValue(event, getField());
        if (currentFieldValue == null || currentCounterValue == null) {
            return;
        }
        // The row adds field times weight to sum, for example field 10 with weight 3 adds 30.
        sum += currentFieldValue * currentCounterValue;
        // The counter is a double, so fractional weights such as 2.7 are added in full and agree
        // with sum.
        counter += currentCounterValue;
    }

    /**
     * report engine getter
     *
     * @see org.pentaho.reporting.engine.classic.core.function.Expression#getValue()
     */
    @Override
    public Object getValue() {

        // A zero total weight returns null instead of dividing by zero, which also happens before
        // any row has been counted.
        if (counter == 0) {
            return null;
        } else {
            // The result is the weighted mean; rows (10, w3) and (20, w1) give 50 / 4 = 12.5.
            double result = 1.0 * sum / counter;
            return result;
        }
    }
}
