/*
 * Counts rows like the library's item-count function, but only rows whose own configured field
 * holds something other than null or the none marker.
 */
package com.syratec.inf.report.pentahofunction;

import com.syratec.constants.client.UserFormatConstants;

import org.pentaho.reporting.engine.classic.core.event.ReportEvent;

public class EntityCountFunction extends org.pentaho.reporting.engine.classic.core.function.ItemCountFunction {
    
    private String field;
    
    public String getField() {
        return field;
    }
    
    public void setField(final String field) {
        this.field = field;
    }

    @Override
    public void itemsAdvanced(final ReportEvent event) {

        // A row that fails this check never reaches super, so the inherited counter ignores it.
        Object cellValue = event.getDataRow().get(this.getField());
        if (cellValue != null && !UserFormatConstants.NONE_STRING.equals(cellValue)) {
            super.itemsAdvanced(event);
        }
    }
}
