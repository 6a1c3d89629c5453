package com.syratec.cc.ui.supervisor.storage;

import com.syratec.cc.ui.supervisor.gauge.OwnerKind;

/**
 * A gauge owner of one kind, told apart from the others of its kind by its id. Owners are map
 * keys: two owners are equal when kind and id are.
 */
public abstract class GaugeOwnerBase<ID> extends GaugeOwner {

    /**
     * Must not be null: hashCode dereferences it. equals compares it by reference.
     */
    private final OwnerKind kind;
    private final ID id;

    protected GaugeOwnerBase(OwnerKind kind, ID id) {
        this.kind = kind;
        this.id = id;
    }

    @Override
    public OwnerKind getKind() {
        return kind;
    }

    public ID getId() {
        return id;
    }

    @Override
    public int hashCode() {
        return 31 * kind.hashCode() + ((id == null) ? 0 : id.hashCode());
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Compares exact classes, so owners of two subclasses are never equal even with the same
        // kind and id.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        GaugeOwnerBase<?> other = (GaugeOwnerBase<?>) obj;
        return kind == other.kind && (id == null ? other.id == null : id.equals(other.id));
    }

    @Override
    public String toString() {
        return kind + ":" + id;
    }
}
