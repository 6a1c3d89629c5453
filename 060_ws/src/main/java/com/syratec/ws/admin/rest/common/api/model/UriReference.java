package com.syratec.ws.admin.rest.common.api.model;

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
 * A reference from one REST object to another: the other's id, name and URI.
 */
@Getter
@Setter
@Builder
@ToString
@EqualsAndHashCode
@NoArgsConstructor
@AllArgsConstructor
@Schema(name = "UriReference", description = "Reference to another object: its id, name and URI.")
public class UriReference implements RData, HasId {

    private static final long serialVersionUID = 1L;

    public static final String NAME = "name";
    public static final String URI = "uri";

    /**
     * ID comes from HasId.
     */
    @JsonProperty(ID)
    private String id;

    /**
     * Read-only in the schema, so a client needs to give only the id.
     */
    @Schema(name = NAME, accessMode = Schema.AccessMode.READ_ONLY)
    @JsonProperty(NAME)
    private String name;

    @Schema(name = URI, accessMode = Schema.AccessMode.READ_ONLY)
    @JsonProperty(URI)
    private String uri;

    /** A reference that names the object by its id only. */
    public static UriReference withId(String id) {
        // Name and uri stay null.
        return UriReference.builder().id(id).build();
    }
}
