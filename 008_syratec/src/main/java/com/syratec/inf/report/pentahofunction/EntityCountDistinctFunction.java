/*
 * Distinct-counts a field but leaves out rows whose value is null or equals the
 * UserFormatConstants none marker. Accepted rows go on to the null-checking parent in this
 * package.
 */
package com.syratec.inf.report.pentahofunction;

import com.syratec.constants.client.UserFormatConstants;

import org.pentaho.reporting.engine.classic.core.event.ReportEvent;

public class EntityCountDistinctFunction extends CountDistinctFunction {

    @Override
    public void itemsAdvanced(final ReportEvent event) {
        Object cellValue = event.getDataRow().get(this.getField());
        if (cellValue != null && !UserFormatConstants.NONE_STRING.equals(cellValue)) {
            super.itemsAdvanced(event);
        }
    }
}
