package com.syratec.ivr.variables;


import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * System variable __TIME__: the current time in the time zone of the run (the server's until one is set), computed
 * on each read; it cannot be assigned.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement
public class CurrentTimeVariable extends ClockVariable {

    private static final long serialVersionUID = 1L;

    public CurrentTimeVariable() {
        super("__TIME__", "the current time", Type.TIME, 1);
    }

    @Override
    public Value getValueRef() {
        // A new value is made on every read, and nothing is kept between reads.
        return TimeValue.createCurrentTimeValue(getTimeZone());
    }
}
