/*
 * REST model of a user's reporting role: whether it is enabled and which reporting permissions it
 * grants, each standing for a flag of the user. Lombok supplies the accessors, builder and value
 * equality, and the annotations fix the JSON names.
 */
package com.syratec.ws.admin.rest.users.model;

import com.syratec.ws.admin.rest.common.api.model.RData;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.Set;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * The reporting role of a user and its permissions.
 */
@Schema(name = "ReportingRole")
@Getter
@Setter
@ToString
@EqualsAndHashCode
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class RReportingRole implements RData {

    private static final long serialVersionUID = 1L;

    @JsonProperty("enabled")
    private Boolean enabled;

    @JsonProperty("permissions")
    private Set<RReportingPermissionType> permissions;
}
