/*
 * Pairs the name of one input variable of the IVR script with its value, which has its own
 * polymorphic value type; entries of both kinds hold a list of these.
 */
package com.syratec.ws.admin.rest.campaigns.model.schedule;

import com.syratec.ws.admin.rest.campaigns.model.schedule.value.RParameterValue;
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
 * A value passed to an input variable of the IVR script.
 */
@Schema(name = "ScriptParameter")
@Getter
@Setter
@ToString
@EqualsAndHashCode
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class RScriptParameter implements RData {

    private static final long serialVersionUID = 1L;

    @JsonProperty("name")
    private String name;

    /**
     * Typed value from the value package rather than plain text.
     */
    @JsonProperty("value")
    private RParameterValue value;
}
