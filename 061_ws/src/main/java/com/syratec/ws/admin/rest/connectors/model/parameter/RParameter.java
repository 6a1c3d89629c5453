/*
 * One part of a connector URL as a JSON and OpenAPI schema model with two optional strings, a
 * constant text and a call variable written as group.name; Lombok generates accessors, equality,
 * toString, constructors and a builder.
 */
package com.syratec.ws.admin.rest.connectors.model.parameter;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * A part of a connector URL: either a constant text or the value of a call variable, named
 * "group.name".
 */
@Getter
@Setter
@EqualsAndHashCode
@ToString
@NoArgsConstructor
@AllArgsConstructor
@Builder(toBuilder = true)
@Schema(name = "Parameter", description = "A constant or the value of a call variable.")
public class RParameter implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * These strings are both the JSON keys and the schema names of the two fields; neither field
     * is marked required in the schema.
     */
    public static final String CONSTANT = "constant";
    public static final String CALL_VARIABLE = "callVariable";

    @Schema(name = CONSTANT, description = "Constant text of the parameter.")
    @JsonProperty(CONSTANT)
    private String constant;

    @Schema(name = CALL_VARIABLE, description = "Call variable whose value is the parameter, as group.name.")
    @JsonProperty(CALL_VARIABLE)
    private String callVariable;
}
