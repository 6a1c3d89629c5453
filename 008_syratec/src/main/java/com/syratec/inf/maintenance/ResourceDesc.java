package com.syratec.inf.maintenance;

import com.syratec.inf.maintenance.resources.ResourceType;

import java.io.Serializable;
import java.util.Objects;

/**
 * A resource (a call, a session, ...) moved between the primary host and the maintenance host
 * during a switchover: its type, its id and a description for the logs. Two descriptions are of
 * the same resource when type and id are equal.
 */
public class ResourceDesc implements Serializable {

    private static final long serialVersionUID = 1L;

    public final ResourceType type;
    public final Serializable id;
    public final String description;

    /**
     * The empty description makes toString leave out the trailing part.
     */
    public ResourceDesc(ResourceType type, Serializable id) {
        this(type, id, "");
    }

    public ResourceDesc(ResourceType type, Serializable id, String description) {
        this.type = type;
        this.id = id;
        this.description = description;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ResourceDesc)) {
            return false;
        }
        ResourceDesc other = (ResourceDesc) o;
        // The description is ignored here, so two descriptions of one resource with different
        // texts are equal. hashCode uses the same two fields.
        return Objects.equals(type, other.type) && Objects.equals(id, other.id);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, id);
    }

    @Override
    public String toString() {
        // Example: id 42 with description "x" gives "<type>:42:x"; with a null or empty
        // description it gives "<type>:42".
        return type + ":" + id + (description == null || description.isEmpty() ? "" : ":" + description);
    }
}
