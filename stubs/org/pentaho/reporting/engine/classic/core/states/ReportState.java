/*
 * Stand-in for the Pentaho reporting engine (org.pentaho.reporting): no registry serves it.
 * A plain renderer with only the members the project calls; see PlainReportRenderer.
 */
package org.pentaho.reporting.engine.classic.core.states;

/**
 * The processing state seen by functions: the index of the group that is current (-1: none).
 */
public class ReportState {

    private int currentGroupIndex = -1;

    public int getCurrentGroupIndex() {
        return currentGroupIndex;
    }

    public void setCurrentGroupIndex(int currentGroupIndex) {
        this.currentGroupIndex = currentGroupIndex;
    }
}
