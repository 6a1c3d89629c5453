package com.syratec.ivr.modules.data;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * An optional variable a module stores a result in: switched on with a variable name, or off.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class VariableSelection implements Serializable {

    private static final long serialVersionUID = 1L;

    private boolean enabled;
    private String name;

    public VariableSelection() {
    }

    public VariableSelection(boolean enabled, String name) {
        this.enabled = enabled;
        this.name = name;
    }

    public VariableSelection(VariableSelection other) {
        this(other.enabled, other.name);
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getName() {
        return name;
    }

    /**
     * Whether a result goes to a named variable.
     */
    boolean isUsed() {
        return enabled && name != null;
    }

    @Override
    public String toString() {
        // When on with a null name this prints "null", though isUsed is false.
        return enabled ? name : "(off)";
    }
}
