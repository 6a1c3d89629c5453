/*
 * REST model of what an agent handles for one media type: whether that type is enabled, how many
 * items may be handled at once, and whether intelligent routing applies. Lombok supplies the
 * accessors, builder and value equality.
 */
package com.syratec.ws.admin.rest.users.model;

import com.syratec.ws.admin.rest.common.api.model.RData;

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
 * What a user (agent) handles of one media type.
 */
@Schema(name = "SccConfigItem")
@Getter
@Setter
@ToString
@EqualsAndHashCode
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class RSccConfigItem implements RData {

    private static final long serialVersionUID = 1L;

    @JsonProperty("mediaType")
    private RMediaType mediaType;

    @JsonProperty("enabled")
    private Boolean enabled;

    /**
     * A boxed Integer, so the value stays null when the JSON leaves it out; the model sets no
     * range.
     */
    @JsonProperty("maxAllowed")
    private Integer maxAllowed;

    @JsonProperty("intelligentRouting")
    private Boolean intelligentRouting;
}
