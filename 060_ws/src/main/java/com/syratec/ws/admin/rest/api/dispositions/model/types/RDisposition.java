/*
 * Holds a disposition's id, name and description as JSON properties, with Lombok generating the
 * builder, accessors, equals, hashCode and toString; its kind is fixed as DISPOSITION.
 */
package com.syratec.ws.admin.rest.api.dispositions.model.types;

import com.syratec.ws.admin.rest.common.api.model.HasId;
import com.syratec.ws.admin.rest.common.api.model.HasKind;
import com.syratec.ws.admin.rest.common.api.model.RData;
import com.syratec.ws.admin.rest.common.api.model.RObjectKind;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * REST model of a disposition (the outcome an agent or the system gives a call).
 */
@Schema(name = "Disposition")
@Builder
@ToString
@Getter
@Setter
@EqualsAndHashCode
@NoArgsConstructor
@AllArgsConstructor
public class RDisposition implements RData, HasId, HasKind {

    private static final long serialVersionUID = 1L;

    /**
     * These constants give both the JSON property names and the schema names, so the two cannot
     * drift apart.
     */
    public static final String NAME = "name";
    public static final String DESCRIPTION = "description";

    /**
     * ID is inherited from an implemented interface; unlike name and description, the id carries
     * no schema annotation.
     */
    @JsonProperty(ID)
    private String id;

    @Schema(name = NAME)
    @JsonProperty(NAME)
    private String name;

    @Schema(name = DESCRIPTION)
    @JsonProperty(DESCRIPTION)
    private String description;

    @Override
    public RObjectKind getKind() {
        return RObjectKind.DISPOSITION;
    }
}
