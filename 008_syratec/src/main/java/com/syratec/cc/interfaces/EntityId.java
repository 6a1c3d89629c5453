package com.syratec.cc.interfaces;

import java.io.Serializable;
import java.util.Objects;

/**
 * Identifies a configuration object that can be owned (see ownership): its type and its id. Two
 * entity ids are equal when type and id are; they serve as map keys.
 */
public final class EntityId implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Types of objects that have owners.
     */
    public enum EntityType {
        IVR;

        /**
         * The entity of this type with the given id.
         */
        public EntityId withId(Long id) {
            return createFor(this, id);
        }
    }

    private final EntityType type;
    private final Long id;

    private EntityId(EntityType type, Long id) {
        // The type is required, but the id may be null, and two null ids of the same type are
        // equal.
        this.type = Objects.requireNonNull(type, "type");
        this.id = id;
    }

    /**
     * Same as EntityType.withId; both build a new instance each time.
     */
    public static EntityId createFor(EntityType type, Long id) {
        return new EntityId(type, id);
    }

    public EntityType getType() {
        return type;
    }

    public Long getId() {
        return id;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof EntityId)) {
            return false;
        }
        EntityId that = (EntityId) o;
        return type == that.type && Objects.equals(id, that.id);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, id);
    }

    @Override
    public String toString() {
        // For example "IVR:42", or "IVR:null" when there is no id.
        return type + ":" + id;
    }
}
