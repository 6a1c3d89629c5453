package com.syratec.ivr.variables;

import java.util.TimeZone;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlTransient;

/**
 * The common part of the system variables read from the clock (__DATE__, __TIME__, __DAY__): they
 * go by the time zone of the run (the server's until one is set), are computed on each read and
 * cannot be assigned.
 */
@XmlTransient
@XmlAccessorType(XmlAccessType.FIELD)
public abstract class ClockVariable extends Variable {

    private static final long serialVersionUID = 1L;

    @XmlTransient
    private TimeZone timeZone = TimeZone.getDefault();

    protected ClockVariable(String name, String description, Type type, int attributes) {
        super(name, description, type, attributes);
    }

    public void setTimeZone(TimeZone timeZone) {
        this.timeZone = timeZone;
    }

    protected TimeZone getTimeZone() {
        return timeZone;
    }

    @Override
    public void assign(Value newValue) throws VariableException {
        throw new VariableException("Variable " + getName() + " is read-only");
    }

    @Override
    public void assignNull() {
        // assignNull declares no checked exception, so read-only shows as IllegalStateException
        // here.
        throw new IllegalStateException("Variable " + getName() + " is read-only");
    }
}
