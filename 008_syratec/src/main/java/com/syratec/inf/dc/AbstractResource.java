package com.syratec.inf.dc;

import java.io.Serializable;
import java.util.Objects;

/**
 * Base of the resources the data controller tells its clients about. Two resources are the same
 * when their type and id are equal.
 */
public abstract class AbstractResource implements Resource, Serializable {

    private static final long serialVersionUID = 1L;

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Resource)) {
            return false;
        }
        Resource other = (Resource) obj;
        // Types are compared with ==, so equal types must be identical objects or primitives. Ids
        // may be null on both sides.
        return getType() == other.getType() && Objects.equals(getId(), other.getId());
    }

    @Override
    public int hashCode() {
        // Built from the same two values as equals, so equal resources get equal hash codes.
        return Objects.hash(getType(), getId());
    }
}
