/*
 * Represents the CRM as a whole as a single resource: its type is CRM, its id is always -1, it has
 * no data, and every instance hashes to the CRM enum constant's hash.
 */
package com.syratec.inf.dc;

import java.io.Serializable;

public class CRMResource extends AbstractResource implements Serializable {
    private static final long serialVersionUID = 1L;
    
    @Override
    public ResourceType getType() {
        return ResourceType.CRM;
    }

    @Override
    public Long getId() {
        return -1L;
    }

    @Override
    public Object getData() {
        return null;
    }

    @Override
    public String toString() {
        return "CRM";
    }

    @Override
    public int hashCode() {
        return ResourceType.CRM.hashCode();
    }
}
