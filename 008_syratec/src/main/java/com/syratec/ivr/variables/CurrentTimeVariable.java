package com.syratec.ivr.variables;

import java.util.TimeZone;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

/**
 * System variable __TIME__: the current time in the time zone of the run (the server's until one is set), computed
 * on each read; it cannot be assigned.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement
public class CurrentTimeVariable extends Variable {

    private static final long serialVersionUID = 1L;

    @XmlTransient
    private TimeZone timeZone = TimeZone.getDefault();

    public CurrentTimeVariable() {
        super("__TIME__", "the current time", Type.TIME, 1);
    }

    public void setTimeZone(TimeZone timeZone) {
        this.timeZone = timeZone;
    }

    @Override
    public Value getValueRef() {
        return TimeValue.createCurrentTimeValue(timeZone);
    }

    @Override
    public void assign(Value newValue) throws VariableException {
        throw new VariableException("Variable " + getName() + " is read-only");
    }

    @Override
    public void assignNull() {
        throw new IllegalStateException("Variable " + getName() + " is read-only");
    }
}
