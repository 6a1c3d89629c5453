/*
 * Read-only view of a speed dial that fits the named-object interfaces: getName and setName map
 * onto the code, so code working with named objects shows the code as the name.
 */
package com.syratec.cc.interfaces;

import com.syratec.inf.interfaces.NamedIdObject;
import com.syratec.inf.interfaces.NamedValue;

import java.io.Serializable;

/**
 * A speed dial as agents and supervisors see it; its name is its code.
 */
public class SpeedDialLightValue extends NamedValue implements Serializable, NamedIdObject<Long> {

    private static final long serialVersionUID = 1L;

    private Long id;
    private String code;
    private String number;
    private String description;

    /**
     * There is no no-arg constructor and no setter besides setName, so values are built whole.
     */
    public SpeedDialLightValue(Long id, String code, String number, String description) {
        this.id = id;
        this.code = code;
        this.number = number;
        this.description = description;
    }

    @Override
    public Long getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public String getNumber() {
        return number;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String getName() {
        return code;
    }

    @Override
    public void setName(String name) {
        // Renaming changes the code itself; there is no separate name field.
        this.code = name;
    }

    @Override
    public String toString() {
        return "SpeedDialLightValue[id=" + id + ", code=" + code + ", number=" + number + ", description=" + description + "]";
    }
}
