/*
 * Immutable, serializable value pairing a source type with a CAV id and a constant string. All
 * three are stored exactly as passed, with no check that the id or the constant fits the type.
 * Equality and hash cover all three fields, so two sources are equal only when type, id and
 * constant all match, nulls included.
 */
package com.syratec.cc.interfaces;

import java.io.Serializable;
import java.util.Objects;

/**
 * The source of a value set by a disposition: a constant value, or the value of a CAV.
 */
public class DispositionCCFSource implements Serializable {

    private static final long serialVersionUID = 1L;

    private final DispositionCCFSourceType type;
    private final Long cavId;
    private final String constantValue;

    public DispositionCCFSource(DispositionCCFSourceType type, Long cavId, String constantValue) {
        this.type = type;
        this.cavId = cavId;
        this.constantValue = constantValue;
    }

    public DispositionCCFSourceType getType() {
        return type;
    }

    public Long getCavId() {
        return cavId;
    }

    public String getConstantValue() {
        return constantValue;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof DispositionCCFSource)) {
            return false;
        }
        DispositionCCFSource that = (DispositionCCFSource) o;
        // The type is an enum constant, so == compares it; the nullable id and constant go through
        // Objects.equals, so two nulls match.
        return type == that.type && Objects.equals(cavId, that.cavId) && Objects.equals(constantValue, that.constantValue);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, cavId, constantValue);
    }

    @Override
    public String toString() {
        return "{type=" + type + " cavId=" + cavId + " constantValue=" + constantValue + '}';
    }
}
