/*
 * Stand-in for the Pentaho reporting engine (org.pentaho.reporting): no registry serves it.
 * A plain renderer with only the members the project calls; see PlainReportRenderer.
 */
package org.pentaho.reporting.engine.classic.core.function;

import java.io.Serializable;

import org.pentaho.reporting.engine.classic.core.DataRow;
import org.pentaho.reporting.engine.classic.core.event.ReportEvent;

/**
 * Base of the report functions: a name, the current data row and the report events (no-ops
 * here).
 */
public abstract class AbstractFunction implements Expression, Cloneable, Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private transient DataRow dataRow;

    protected AbstractFunction() {
    }

    protected AbstractFunction(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public DataRow getDataRow() {
        return dataRow;
    }

    /** Set by the renderer before the events of a run. */
    public void setDataRow(DataRow dataRow) {
        this.dataRow = dataRow;
    }

    public void reportInitialized(ReportEvent event) {
    }

    public void groupStarted(ReportEvent event) {
    }

    public void itemsAdvanced(ReportEvent event) {
    }

    @Override
    public abstract Object getValue();

    @Override
    public Expression getInstance() {
        try {
            AbstractFunction copy = (AbstractFunction) super.clone();
            copy.dataRow = null;
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
