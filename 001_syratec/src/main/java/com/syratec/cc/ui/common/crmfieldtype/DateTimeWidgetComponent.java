package com.syratec.cc.ui.common.crmfieldtype;

import com.syratec.ui.DatePanel;

import java.util.Date;

/** A date and time whose date is picked with separate day, month and year widgets. */
public class DateTimeWidgetComponent extends DateTimeComponent {

    /**
     * Adds nothing to DateTimeComponent. The date panel is set up only by the mode passed in.
     */
    public DateTimeWidgetComponent(DatePanel.Mode mode, Date max, Date min, boolean isRequired, String dateFormat,
            String timeFormat, String defaultValue) {
        super(mode, max, min, isRequired, dateFormat, timeFormat, defaultValue);
    }
}
