package com.syratec.inf.interfaces;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * One entry of a contact's history (a call or a comment on it), as attributes by column name:
 * id, session_id, modified, number, crm_fk, user_fk, campaign_fk, comments, session_guid,
 * worksheet_fk, call_type, disposition_fk, the times and ani/dnis.
 */
public class CRMSessionValue implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Map<String, Object> attributes = new HashMap<String, Object>();

    public Object getAttribute(String name) {
        return attributes.get(name);
    }

    public void setAttribute(String name, Object value) {
        attributes.put(name, value);
    }

    /**
     * Sets the attribute only when the value is not null.
     */
    public void setAttributeIfNotNull(String name, Object value) {
        if (value != null) {
            attributes.put(name, value);
        }
    }

    /**
     * Sets the attribute only when isNull is false (the value read was not SQL NULL).
     */
    public void setAttributeIfNotNull(String name, Object value, boolean isNull) {
        // The flag decides, not the value: with isNull false, even a null value is stored.
        if (!isNull) {
            attributes.put(name, value);
        }
    }

    /**
     * The attribute as text; null when it is not set.
     */
    public String getField(String name) {
        Object value = attributes.get(name);
        return value == null ? null : value.toString();
    }

    /**
     * Whether a worksheet was filled in this session.
     */
    public boolean hasWorksheet() {
        // Only a stored Boolean.TRUE counts; any other value, or none, gives false.
        return Boolean.TRUE.equals(attributes.get("worksheet_fk"));
    }

    /**
     * Whether the entry belongs to a call session (it has the session's guid), as opposed to a
     * comment added outside a call.
     */
    public boolean isRealSession() {
        // A session_guid stored as null through setAttribute counts as absent.
        return attributes.get("session_guid") != null;
    }

    @Override
    public String toString() {
        return "CRMSessionValue" + attributes;
    }
}
