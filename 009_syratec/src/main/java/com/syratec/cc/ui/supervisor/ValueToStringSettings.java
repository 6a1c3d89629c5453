package com.syratec.cc.ui.supervisor;

import java.text.DateFormat;
import java.text.NumberFormat;

/**
 * The formats ValueToString uses for dates and fractional numbers; the defaults of the current
 * locale until set.
 */
public class ValueToStringSettings {

    /**
     * Defaults of the locale current when this object is made. The setters keep the given object
     * as is, null included.
     */
    private DateFormat dateFormat = DateFormat.getDateTimeInstance();
    private NumberFormat numberFormat = NumberFormat.getInstance();

    public DateFormat getDateFormat() {
        return dateFormat;
    }

    public void setDateFormat(DateFormat dateFormat) {
        this.dateFormat = dateFormat;
    }

    public NumberFormat getNumberFormat() {
        return numberFormat;
    }

    public void setNumberFormat(NumberFormat numberFormat) {
        this.numberFormat = numberFormat;
    }
}
