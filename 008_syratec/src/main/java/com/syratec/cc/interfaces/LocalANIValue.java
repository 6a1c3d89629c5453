package com.syratec.cc.interfaces;

import com.syratec.inf.interfaces.IdObject;

import java.io.Serializable;
import java.util.Objects;

/**
 * One caller id (ANI) of an ANI group with the area code it serves. Two values are equal when
 * they map the same ANI to the same area code.
 */
public class LocalANIValue implements Serializable, IdObject<Long> {

    private static final long serialVersionUID = 1L;

    private final Long id;
    private final String ANI;
    private final String areaCode;

    public LocalANIValue(Long id, String ANI, String areaCode) {
        this.id = id;
        this.ANI = ANI;
        this.areaCode = areaCode;
    }

    @Override
    public Long getId() {
        return id;
    }

    public String getANI() {
        return ANI;
    }

    public String getAreaCode() {
        return areaCode;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // The exact class check keeps subclasses from comparing equal.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        LocalANIValue other = (LocalANIValue) o;
        return Objects.equals(ANI, other.ANI)
                && Objects.equals(areaCode, other.areaCode);
    }

    @Override
    public int hashCode() {
        return Objects.hash(ANI, areaCode);
    }

    @Override
    public String toString() {
        return "LocalANIValue[id=" + id + ", ANI=" + ANI + ", areaCode=" + areaCode + "]";
    }
}
