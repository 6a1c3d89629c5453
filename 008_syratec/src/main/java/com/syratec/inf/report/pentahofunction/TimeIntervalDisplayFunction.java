/*
 * Reads the data-row field named by timeStamps and passes its value, with the configured
 * timeInterval, to ReportUtil.formatTimeInterval; a missing field value yields null.
 */
package com.syratec.inf.report.pentahofunction;

import com.syratec.inf.report.ReportUtil;

import org.pentaho.reporting.engine.classic.core.function.AbstractFunction;

public class TimeIntervalDisplayFunction extends AbstractFunction {

    private String timeStamps;
    /**
     * Held as text and parsed to a long on every getValue call, so it must be integral digits.
     */
    private String timeInterval;

    public String getTimeStamps() {
        return timeStamps;
    }

    public void setTimeStamps(String timeStamps) {
        this.timeStamps = timeStamps;
    }

    public String getTimeInterval() {
        return timeInterval;
    }

    public void setTimeInterval(String timeInterval) {
        this.timeInterval = timeInterval;
    }

    public TimeIntervalDisplayFunction() {
        super();
    }

    public TimeIntervalDisplayFunction(String string) {
        super(string);
    }

    @Override
    public Object getValue() {
        Object raw = getDataRow().get(getTimeStamps());
        if (raw == null) {
            return null;
        }
        // Long.valueOf rejects decimal text such as "12.5" with NumberFormatException.
        return ReportUtil.formatTimeInterval(Long.valueOf(raw.toString()), Long.valueOf(timeInterval));
    }
}
