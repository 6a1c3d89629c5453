/*
 * Stand-in for the Pentaho reporting engine (org.pentaho.reporting): no registry serves it.
 * A plain renderer with only the members the project calls; see PlainReportRenderer.
 */
package org.pentaho.reporting.engine.classic.core.function;

import java.math.BigDecimal;

import org.pentaho.reporting.engine.classic.core.Group;
import org.pentaho.reporting.engine.classic.core.event.ReportEvent;

/**
 * Sums the numeric values of a field over the named group (the plain renderer sums as it goes).
 */
public class TotalGroupSumFunction extends AbstractFunction {

    private static final long serialVersionUID = 1L;

    private String group;
    private String field;
    private BigDecimal sum = BigDecimal.ZERO;

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public String getField() {
        return field;
    }

    public void setField(String field) {
        this.field = field;
    }

    @Override
    public void reportInitialized(ReportEvent event) {
        sum = BigDecimal.ZERO;
    }

    @Override
    public void groupStarted(ReportEvent event) {
        if (group == null) {
            return;
        }
        Group g = event.getReport().getGroup(event.getState().getCurrentGroupIndex());
        if (group.equals(g.getName())) {
            sum = BigDecimal.ZERO;
        }
    }

    @Override
    public void itemsAdvanced(ReportEvent event) {
        Object value = event.getDataRow().get(getField());
        if (value instanceof Number) {
            sum = sum.add(new BigDecimal(value.toString()));
        }
    }

    @Override
    public Object getValue() {
        // In this stub the value is the running sum of the rows seen so far. Pentaho's
        // TotalGroupSumFunction gives the whole group's total even before its rows.
        return sum;
    }
}
