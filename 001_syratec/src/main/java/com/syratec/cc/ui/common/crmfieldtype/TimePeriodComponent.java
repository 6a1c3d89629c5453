package com.syratec.cc.ui.common.crmfieldtype;

import com.syratec.cc.datatype.common.formatter.TimePeriodFormatter;
import com.syratec.cc.datatype.common.validator.ValidatorFactory;

/** A period of time (milliseconds), typed in the field's pattern (e.g. "hh:mm:ss.SSS"). */
public class TimePeriodComponent extends TextTypedComponent<Long> {

    /**
     * Max and min go unchanged to the time period validators, and isRequired goes with them.
     */
    public TimePeriodComponent(Long max, Long min, boolean isRequired, String format, String defaultValue) {
        super(new TimePeriodFormatter(format), ValidatorFactory.createTimePeriodValidators(max, min, isRequired));
        // Runs after super has received the formatter and validators, so the default is set on a
        // fully built component.
        setDefault(defaultValue);
    }
}
