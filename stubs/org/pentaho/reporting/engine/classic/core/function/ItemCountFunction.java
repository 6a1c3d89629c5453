/*
 * Stand-in for the Pentaho reporting engine (org.pentaho.reporting): no registry serves it.
 * A plain renderer with only the members the project calls; see PlainReportRenderer.
 */
package org.pentaho.reporting.engine.classic.core.function;

import org.pentaho.reporting.engine.classic.core.Group;
import org.pentaho.reporting.engine.classic.core.event.ReportEvent;

/**
 * Counts the rows; the count restarts when the named group starts.
 */
public class ItemCountFunction extends AbstractFunction {

    private static final long serialVersionUID = 1L;

    private String group;
    private int count;

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    @Override
    public void reportInitialized(ReportEvent event) {
        count = 0;
    }

    @Override
    public void groupStarted(ReportEvent event) {
        if (group == null) {
            return;
        }
        Group g = event.getReport().getGroup(event.getState().getCurrentGroupIndex());
        if (group.equals(g.getName())) {
            count = 0;
        }
    }

    @Override
    public void itemsAdvanced(ReportEvent event) {
        count++;
    }

    @Override
    public Object getValue() {
        return Integer.valueOf(count);
    }
}
