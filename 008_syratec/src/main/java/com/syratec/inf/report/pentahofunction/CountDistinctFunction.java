/*
 * Narrows the library's distinct-count function so that a row whose configured field value is null
 * is skipped before the parent counts it.
 */
package com.syratec.inf.report.pentahofunction;

import org.pentaho.reporting.engine.classic.core.event.ReportEvent;

public class CountDistinctFunction extends org.pentaho.reporting.engine.classic.core.function.CountDistinctFunction {

    @Override
    public void itemsAdvanced(final ReportEvent event) {
        if (event.getDataRow().get(getField()) != null) {
            super.itemsAdvanced(event);
        }
    }
}
