/*
 * REST model of a user's partition administrator role, holding only whether that role is enabled.
 * Lombok supplies the accessors, builder and value equality, and the annotation fixes the JSON
 * name.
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
 * The partition administrator role of a user (read only).
 */
@Schema(name = "PartitionAdminRole")
@Getter
@Setter
@ToString
@EqualsAndHashCode
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class RPartitionAdminRole implements RData {

    private static final long serialVersionUID = 1L;

    @JsonProperty("enabled")
    private Boolean enabled;
}
