/*
 * Stand-in for the Pentaho reporting engine (org.pentaho.reporting): no registry serves it.
 * A plain renderer with only the members the project calls; see PlainReportRenderer.
 */
package org.pentaho.reporting.engine.classic.core.function;

import java.util.HashSet;
import java.util.Set;

import org.pentaho.reporting.engine.classic.core.Group;
import org.pentaho.reporting.engine.classic.core.event.ReportEvent;

/**
 * Counts the distinct values of a field; the count restarts when the named group starts.
 */
public class CountDistinctFunction extends AbstractFunction {

    private static final long serialVersionUID = 1L;

    private String group;
    private String field;
    private transient Set<Object> values = new HashSet<>();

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
        values = new HashSet<>();
    }

    @Override
    public void groupStarted(ReportEvent event) {
        if (group == null) {
            return;
        }
        Group g = event.getReport().getGroup(event.getState().getCurrentGroupIndex());
        if (group.equals(g.getName())) {
            values = new HashSet<>();
        }
    }

    @Override
    public void itemsAdvanced(ReportEvent event) {
        values.add(event.getDataRow().get(getField()));
    }

    @Override
    public Object getValue() {
        return Integer.valueOf(values.size());
    }

    @Override
    public Expression getInstance() {
        CountDistinctFunction copy = (CountDistinctFunction) super.getInstance();
        copy.values = new HashSet<>();
        return copy;
    }
}
