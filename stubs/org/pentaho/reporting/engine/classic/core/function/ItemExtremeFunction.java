/*
 * Stand-in for the Pentaho reporting engine (org.pentaho.reporting): no registry serves it.
 * A plain renderer with only the members the project calls; see PlainReportRenderer.
 */
package org.pentaho.reporting.engine.classic.core.function;

import java.math.BigDecimal;

import org.pentaho.reporting.engine.classic.core.Group;
import org.pentaho.reporting.engine.classic.core.event.ReportEvent;

/**
 * The common part of ItemMaxFunction and ItemMinFunction: the extreme numeric value of a field;
 * it restarts when the named group starts (null: no value). Subclasses say which value wins.
 */
public abstract class ItemExtremeFunction extends AbstractFunction {

    private static final long serialVersionUID = 1L;

    private String group;
    private String field;
    private BigDecimal value;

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

    /** @param comparison the new value compared to the value kept so far */
    protected abstract boolean replaces(int comparison);

    @Override
    public void reportInitialized(ReportEvent event) {
        value = null;
    }

    @Override
    public void groupStarted(ReportEvent event) {
        if (group == null) {
            return;
        }
        Group g = event.getReport().getGroup(event.getState().getCurrentGroupIndex());
        if (group.equals(g.getName())) {
            value = null;
        }
    }

    @Override
    public void itemsAdvanced(ReportEvent event) {
        Object v = event.getDataRow().get(getField());
        if (v instanceof Number) {
            BigDecimal d = new BigDecimal(v.toString());
            if (value == null || replaces(d.compareTo(value))) {
                value = d;
            }
        }
    }

    @Override
    public Object getValue() {
        return value;
    }
}
