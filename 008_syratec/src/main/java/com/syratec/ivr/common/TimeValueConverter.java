/*
 * Strategy mapping one TimeValue to another; the time zone converters implement it.
 */
package com.syratec.ivr.common;

import com.syratec.ivr.variables.TimeValue;

public interface TimeValueConverter {
    public TimeValue convert(TimeValue timeValue);
}
