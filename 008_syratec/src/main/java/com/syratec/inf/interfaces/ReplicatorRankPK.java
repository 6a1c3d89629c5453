/*
 * Primary key for a replicator rank that wraps a single nullable Long id; equality and hashing
 * depend only on that id.
 */
package com.syratec.inf.interfaces;

import java.io.Serializable;

public class ReplicatorRankPK implements Serializable {
    public Long id;

    public ReplicatorRankPK() {
    }

    public ReplicatorRankPK(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /**
     * A null id hashes to 0; otherwise the Long's own hash is used.
     */
    public int hashCode() {
        int _hashCode = 0;
        if (id != null) {
            _hashCode += id.hashCode();
        }

        return _hashCode;
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof ReplicatorRankPK)) {
            return false;
        }

        ReplicatorRankPK pk = (ReplicatorRankPK) obj;
        boolean eq = true;
        if (obj == null) {
            eq = false;
        } else if (id != null) {
            eq = eq && id.equals(pk.getId());
        } else {
            // Two keys whose ids are both null count as equal.
            eq = eq && pk.getId() == null;
        }
        return eq;
    }

    /**
     * Formats as [.id.], so id 42 gives [.42.] and a null id gives [.null.].
     */
    public String toString() {
        StringBuffer toStringValue = new StringBuffer("[.");

        toStringValue.append(id)
                .append('.');

        toStringValue.append(']');
        return toStringValue.toString();
    }
}
