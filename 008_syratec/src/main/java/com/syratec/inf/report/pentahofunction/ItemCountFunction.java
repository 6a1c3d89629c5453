package com.syratec.inf.report.pentahofunction;

import org.pentaho.reporting.engine.classic.core.event.ReportEvent;

/**
 * Same as the library item count, but when a field is set the rows where it is null are not
 * counted.
 */
public class ItemCountFunction extends org.pentaho.reporting.engine.classic.core.function.ItemCountFunction {

    private static final long serialVersionUID = 1L;
    private String field;

    public String getField() {
        return field;
    }

    public void setField(final String field) {
        this.field = field;
    }

    @Override
    public void itemsAdvanced(final ReportEvent event) {
        // Only null excludes a row. An empty text or 0 is still counted, and without a field every
        // row is counted.
        if (getField() == null || event.getDataRow().get(getField()) != null) {
            super.itemsAdvanced(event);
        }
    }
}
