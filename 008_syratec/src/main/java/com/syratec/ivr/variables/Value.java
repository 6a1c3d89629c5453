/*
 * Abstract base for typed variable values: each subclass reports its Type, renders itself as a
 * string, compares with and assigns from other values, and accepts a visitor. The conversion hooks
 * toLong, toBigDecimal, toDate and toTime all throw TypeCastException here, so a subclass
 * overrides only the conversions it supports, and another type's assign fails for the rest. The
 * secure flag travels with the value but is left out of XML.
 */
package com.syratec.ivr.variables;

import com.syratec.inf.SecureValue;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlTransient;

@XmlAccessorType(XmlAccessType.FIELD)
@lombok.EqualsAndHashCode
public abstract class Value implements Serializable, Cloneable {

    private static final long serialVersionUID = 5425801548726123266L;

    @XmlTransient
    protected boolean secure = false;

    protected Value() {
    }

    public boolean isSecure() {
        return secure;
    }

    public abstract Value assign(Value newValue) throws VariableException;

    public abstract Value assign(boolean secure, String strValue) throws VariableException;

    public abstract int compareTo(Value other) throws VariableException;

    public abstract Type getType();

    public abstract void accept(ValueVisitor visitor);

    public abstract String convertToString();

    protected long toLong() throws TypeCastException {
        throw new TypeCastException("Cannot convert " + getClass().getSimpleName() + " to Integer");
    }

    protected BigDecimal toBigDecimal() throws TypeCastException {
        throw new TypeCastException("Cannot convert " + getClass().getSimpleName() + " to Numeric");
    }

    protected int[] toDate() throws TypeCastException {
        throw new TypeCastException("Cannot convert " + getClass().getSimpleName() + " to Date");
    }

    protected int[] toTime() throws TypeCastException {
        throw new TypeCastException("Cannot convert " + getClass().getSimpleName() + " to Time");
    }

    /**
     * Copies by building a fresh instance through the class's no-argument constructor and
     * assigning this value into it, so each subclass needs such a constructor and an assign that
     * accepts its own type.
     */
    @Override
    public Object clone() {
        try {
            Value ret = (Value) getClass().newInstance();
            return ret.assign(this);
        } catch (Exception e) {
            return new Object();
        }
    }

    @Override
    public String toString() {
        // The string goes to SecureValue.create together with the secure flag, so the logged text
        // follows that class's handling of secure values.
        return "{type=" + getType().getLogName() + "}"
                + "{value=" + SecureValue.create(secure, convertToString()) + "}";
    }
}
