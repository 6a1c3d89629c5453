package com.syratec.inf.dashboard.metadata;

import com.syratec.inf.dashboard.data.EntityValue;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base class for same data types implementations with internal contact centre entity id
 * as distinctly identifying object of associated entity type. One data object represents one
 * contact centre entity instance (e.g. one agent, one campaign, etc.).
 * @param <T> Object data class implementing this data type.
 */
public abstract class EntityProps<T extends EntityValue> extends EntityDataType<T> {

    // *****************************************************
    //   data type identification implementation details
    // *****************************************************

    public EntityProps(String id, String displayName, String description, EntityType entityType,
                       EntityDataField[] fields) {
        // The fields array is passed through unchanged, and the base constructor builds the field
        // map from it.
        super(id, displayName, description, entityType, fields);
    }

    @Override
    public boolean isConfigurationData() {
        // Marks the type for the configuration sections of the documentation; it matches
        // membership in CONFIGURATION_TYPES only by convention.
        return true;
    }

    @Override
    public void putId(JSONObject json, Object data) throws JSONException {
        // The cast to EntityValue below is guarded by this exact-class check on T, which extends
        // EntityValue.
        checkObjectType(data);
        // The id is written as a string, for example 42 becomes "42", rather than as a JSON
        // number.
        json.put("id", String.valueOf(((EntityValue) data).getId()));
    }
}
