/*
 * Formats the timestamp field of the current row as text, using the inherited format pattern and
 * the configured locale string, and returns null when the row has no value.
 */
package com.syratec.inf.report.pentahofunction;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class DateTimeDisplayFunction extends TimeDisplayFunction {
    private static final long serialVersionUID = -6536676372335698545L;
    
    private String locale;

    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    @Override
    public Object getValue() {
        Object value = super.getDataRow().get(getTimeStamp());
        if(value == null) {
            return null;
        }
        
        // A new formatter is built on each call from the current pattern and locale. The Locale
        // constructor takes the whole string as the language part.
        SimpleDateFormat sdf = new SimpleDateFormat(this.getFormat(), new Locale(this.getLocale()));
        
        return sdf.format(value);
    }
}
