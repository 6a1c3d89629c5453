/*
 * Defines a fixed set of resource kinds as constants, each with a numeric code and a display name.
 * Equality and hashing use only the code, so any instance with the same code, such as a
 * deserialized copy, equals the constant and can stand in as a hash key.
 */
package com.syratec.inf.maintenance.resources;

import java.io.Serializable;

public final class ResourceType implements Serializable {
    private static final long    serialVersionUID = 1L;
    public static final ResourceType AGENT           = new ResourceType(1, "AGENT");
    public static final ResourceType DNIS            = new ResourceType(2, "DNIS");
    public static final ResourceType DOMAIN          = new ResourceType(3, "DOMAIN");
    public static final ResourceType APPLICATION     = new ResourceType(4, "APPLICATION");
    public static final ResourceType CALLS           = new ResourceType(5, "CALLS");
    public static final ResourceType CAMPAIGNS       = new ResourceType(6, "CAMPAIGNS");

    private final int           type;
    private final String        name;

    /**
     * Private, so this class alone creates instances, and the six constants are the only ones it
     * makes.
     */
    private ResourceType(int t, String n) {
        type = t;
        name = n;
    }

    public int value() {
        return type;
    }

    @Override
    public boolean equals(Object other) {
        if (other == null) {
            return false;
        }
        if (other == this) {
            return true;
        }
        if (other instanceof ResourceType) {
            // Only the numeric code is compared; the name plays no part in equality.
            return type == ((ResourceType) other).type;
        } else {
            return false;
        }

    }

    @Override
    public int hashCode() {
        return type;
    }

    @Override
    public String toString() {
        // The name is what SwitchedResources prints for each type in its text dump.
        return name;
    }
}
