/*
 * Holds the wrap-up settings of a campaign for JSON and Swagger, with accessors, equality and a
 * builder generated by Lombok. All fields are boxed or references, so any field missing from a
 * request stays null.
 */
package com.syratec.ws.admin.rest.campaigns.model;

import com.syratec.ws.admin.rest.common.api.model.RData;
import com.syratec.ws.admin.rest.common.api.model.RTimer;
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
 * What happens after a call of the campaign ends: the disposition set when the agent does not set one in time.
 */
@Schema(name = "CallWrapup")
@Getter
@Setter
@ToString
@EqualsAndHashCode
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class RCallWrapup implements RData {

    private static final long serialVersionUID = 1L;

    /**
     * A null enabled flag stays null here instead of becoming false.
     */
    @JsonProperty("enabled")
    private Boolean enabled;

    @JsonProperty("disposition")
    private UriReference disposition;

    @JsonProperty("reasonCodeName")
    private String reasonCodeName;

    /**
     * The timeout is an RTimer object rather than a number, so its unit travels with it.
     */
    @JsonProperty("timeout")
    private RTimer timeout;

    @JsonProperty("agentNotReady")
    private Boolean agentNotReady;
}
