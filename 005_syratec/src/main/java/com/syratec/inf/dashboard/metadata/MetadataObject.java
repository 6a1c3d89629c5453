/*
 * Holds the id, optional alternate id, display name and description shared by metadata objects,
 * and bases identity on id alone in equals, hashCode and toString. The field accessors report zero
 * fields here, so fieldById on a plain instance always throws. Subclasses that override
 * getFieldCount and getField make lookup work through the same loop.
 */
package com.syratec.inf.dashboard.metadata;

import org.json.JSONException;
import org.json.JSONObject;

/** Base class for all metadata object types */
public class MetadataObject {
    protected final String id;
    /** Alternate Id; empty when none is set */
    protected final String altId;
    protected final String displayName;
    protected final String description;

    public String getId() {
        return id;
    }
    
    public String getAltId() {
        // An empty altId falls back to id, so callers always get an identifier. altId must not be
        // null, because length() is called on it.
        return altId.length() > 0 ? altId: id;
    }
    
    public String getDisplayName() {
        return displayName;
    }

    public int getFieldCount() {
        return 0;
    }

    public EntityDataField getField(int index) {
        throw new IndexOutOfBoundsException();
    }

    /**
     * Linear scan with exact id comparison. The first match wins when ids repeat, and no match,
     * including a null id, ends in MetadataException.
     */
    public EntityDataField fieldById(String id) throws MetadataException {
        for (int i = 0; i < getFieldCount(); ++i) 
            if (getField(i).id.equals(id)) 
                return getField(i);
        throw new MetadataException("Field " + id + " is not found");
    }
    

    public String getDescription() {
        return description;
    }
     
    /**
     * Sets altId to empty so that getAltId falls back to id.
     */
    MetadataObject(String id, String displayName, String description) {
        this.id = id;
        this.altId = "";
        this.displayName = displayName;
        this.description = description;
    }
    
    MetadataObject(String id, String altId, String displayName, String description) {
        this.id = id;
        this.altId = altId;
        this.displayName = displayName;
        this.description = description;
    }

    public boolean matchId(String id) {
        return this.id.equals(id);
    }


    public JSONObject getMetadataJson() throws JSONException {
        JSONObject res = new JSONObject();
        res.put("id", id);
        res.put("displayName", getDisplayName());
        res.put("description", getDescription());
        return res;
    }
    

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((id == null) ? 0 : id.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        final MetadataObject other = (MetadataObject)obj;
        if (id == null) {
            if (other.id != null)
                return false;
        } else if (!id.equals(other.id))
            return false;
        return true;
    }

    @Override
    public String toString() {
        return id;
    } 
}
