/*
 * Mutable, serializable bean for a domain speed dial, with a no-arg constructor and a setter per
 * field so it can be filled step by step. It does not override equals or hashCode, so two values
 * with equal fields still count as different keys.
 */
package com.syratec.cc.interfaces;

import java.io.Serializable;

/**
 * A speed dial of a domain: the short code agents dial, the number it stands for and a description.
 */
public class SpeedDialValue implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;
    private String code;
    private String number;
    private String description;

    /**
     * Leaves id, code, number and description all null until the setters run.
     */
    public SpeedDialValue() {
    }

    /**
     * No field is checked, so nulls are kept as given.
     */
    public SpeedDialValue(Long id, String code, String number, String description) {
        this.id = id;
        this.code = code;
        this.number = number;
        this.description = description;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public String toString() {
        return "SpeedDialValue[id=" + id + ", code=" + code + ", number=" + number + ", description=" + description + "]";
    }
}
