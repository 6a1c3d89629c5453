package com.syratec.ivr.variables;


import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * System variable __DATE__: the current date in the time zone of the run (the server's until one is set), computed
 * on each read; it cannot be assigned.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement
public class CurrentDateVariable extends ClockVariable {

    private static final long serialVersionUID = 1L;

    public CurrentDateVariable() {
        super("__DATE__", "the current date", Type.DATE, 1);
    }

    @Override
    public Value getValueRef() {
        // A new value is made on every read, so two reads around midnight in the zone can give
        // different dates.
        return DateValue.createCurrentDateValue(getTimeZone());
    }
}
