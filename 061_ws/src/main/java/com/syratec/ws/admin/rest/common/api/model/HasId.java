package com.syratec.ws.admin.rest.common.api.model;

import com.syratec.inf.interfaces.IdObject;

import io.swagger.v3.oas.annotations.media.Schema;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Domain objects addressed by a string identifier, serialized under the JSON key "id".
 */
public interface HasId extends IdObject<String> {
    String ID = "id";

    /**
     * <i>Provides access to global unique identifier of this domain object.</i>
     *
     * @return instance global identifier
     */
    @Override
    @Schema(
            name = ID,
            description = "Holds the unique identifier for this object.",
            accessMode = Schema.AccessMode.READ_ONLY
    )
    @JsonProperty(ID)
    String getId();

    /**
     * Same JSON key as the getter, so the id read back from a request lands where getId reports
     * it.
     */
    @JsonProperty(ID)
    void setId(String id);
}
