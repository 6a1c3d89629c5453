/*
 * Carries a reason code's id, name, type, shortcut key, and its enabled and paid-time flags as a
 * serializable named value. Only the name can change after construction; the constructor sets
 * every other field once. Identity rests on the id alone, so two values with the same id are equal
 * even when their other attributes differ.
 */
package com.syratec.cc.interfaces;

import com.syratec.inf.interfaces.NamedIdObject;
import com.syratec.inf.interfaces.NamedValue;
import com.syratec.inf.interfaces.ReasonCodeType;

import java.io.Serializable;
import java.util.Objects;

/**
 * A reason code (of a not-ready state, a logout, ...): its name, type, keyboard shortcut, whether
 * it is enabled and whether the time spent in it is paid.
 */
public class ReasonCodeLightValue extends NamedValue implements Serializable, NamedIdObject<Long> {

    private static final long serialVersionUID = 1L;

    private Long id;
    private String name;
    private ReasonCodeType type;
    /**
     * Boxed, so a reason code can have no shortcut at all (null).
     */
    private Character shortcut;
    private boolean enabled;
    private boolean paidTime;

    public ReasonCodeLightValue(Long id, String name, ReasonCodeType type, Character shortcut, boolean enabled, boolean paidTime) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.shortcut = shortcut;
        this.enabled = enabled;
        this.paidTime = paidTime;
    }

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    public ReasonCodeType getType() {
        return type;
    }

    public Character getShortcut() {
        return shortcut;
    }

    public boolean getEnabled() {
        return enabled;
    }

    public boolean getPaidTime() {
        return paidTime;
    }

    /**
     * Values of the same class are equal when their ids are.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // The exact class check keeps equals symmetric: a subclass value never equals a value of
        // this class.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        return Objects.equals(id, ((ReasonCodeLightValue) o).id);
    }

    @Override
    public int hashCode() {
        // A null id hashes to 0, and values whose ids are both null count as equal.
        return Objects.hashCode(id);
    }

    @Override
    public String toString() {
        return "ReasonCodeLightValue[id=" + id + ", name=" + name + ", type=" + type + ", shortcut=" + shortcut + ", enabled=" + enabled + ", paidTime=" + paidTime + "]";
    }
}
