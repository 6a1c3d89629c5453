/*
 * Stand-in for the Pentaho reporting engine (org.pentaho.reporting): no registry serves it.
 * A plain renderer with only the members the project calls; see PlainReportRenderer.
 */
package org.pentaho.reporting.engine.classic.core.event;

import org.pentaho.reporting.engine.classic.core.DataRow;
import org.pentaho.reporting.engine.classic.core.MasterReport;
import org.pentaho.reporting.engine.classic.core.states.ReportState;

/**
 * What a function is told about: the report, the processing state and the current row.
 */
public class ReportEvent {

    private final MasterReport report;
    private final ReportState state;
    private final DataRow dataRow;

    public ReportEvent(MasterReport report, ReportState state, DataRow dataRow) {
        this.report = report;
        this.state = state;
        this.dataRow = dataRow;
    }

    public MasterReport getReport() {
        return report;
    }

    public ReportState getState() {
        return state;
    }

    public DataRow getDataRow() {
        return dataRow;
    }
}
