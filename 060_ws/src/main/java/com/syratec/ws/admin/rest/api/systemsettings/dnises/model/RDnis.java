/*
 * Holds a DNIS's id, number, description and, in read-only fields, its owner and owner kind as
 * JSON properties, with Lombok generating the builder, accessors, equals, hashCode and toString;
 * its kind is fixed as DNIS.
 */
package com.syratec.ws.admin.rest.api.systemsettings.dnises.model;

import com.syratec.ws.admin.rest.common.api.model.HasId;
import com.syratec.ws.admin.rest.common.api.model.HasKind;
import com.syratec.ws.admin.rest.common.api.model.RData;
import com.syratec.ws.admin.rest.common.api.model.RObjectKind;
import com.syratec.ws.admin.rest.common.api.model.UriReference;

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
 * REST model of a DNIS (a number callers dial in on) and what it is assigned to.
 */
@Schema(name = "Dnis")
@Builder
@ToString
@Getter
@Setter
@EqualsAndHashCode
@NoArgsConstructor
@AllArgsConstructor
public class RDnis implements RData, HasId, HasKind {

    private static final long serialVersionUID = 1L;

    /**
     * Shared by the JSON and schema annotations so both names stay the same.
     */
    public static final String NAME = "name";
    public static final String DESCRIPTION = "description";
    public static final String OWNER = "owner";
    public static final String OWNER_TYPE = "ownerType";

    /**
     * ID is inherited from an implemented interface.
     */
    @JsonProperty(ID)
    private String id;

    @Schema(name = NAME, description = "The DNIS number.")
    @JsonProperty(NAME)
    private String name;

    @Schema(name = DESCRIPTION)
    @JsonProperty(DESCRIPTION)
    private String description;

    /**
     * READ_ONLY marks the field in the API schema only; Lombok still generates a setter for it.
     */
    @Schema(name = OWNER, description = "The campaign or user the DNIS is assigned to.", accessMode = Schema.AccessMode.READ_ONLY)
    @JsonProperty(OWNER)
    private UriReference owner;

    /**
     * Tells which kind of object owner refers to; RDnisOwnerType.fromDomainValue picks CAMPAIGN
     * when the DNIS has both a campaign and a user.
     */
    @Schema(name = OWNER_TYPE, accessMode = Schema.AccessMode.READ_ONLY)
    @JsonProperty(OWNER_TYPE)
    private RDnisOwnerType ownerType;

    @Override
    public RObjectKind getKind() {
        return RObjectKind.DNIS;
    }
}
