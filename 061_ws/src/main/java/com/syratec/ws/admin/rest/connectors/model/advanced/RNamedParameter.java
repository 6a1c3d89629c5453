/*
 * A URL query parameter as a JSON and OpenAPI schema model: a name paired with an RParameter
 * value, with Lombok generating accessors, equality, toString, both constructors and a builder.
 */
package com.syratec.ws.admin.rest.connectors.model.advanced;

import com.syratec.ws.admin.rest.connectors.model.parameter.RParameter;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;

import javax.validation.Valid;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * A name=value pair of a URL's query string; the value is a constant or a call variable.
 */
@Getter
@Setter
@EqualsAndHashCode
@ToString
@NoArgsConstructor
@AllArgsConstructor
@Builder(toBuilder = true)
@Schema(name = "NamedParameter", description = "A named query parameter of a URL.")
public class RNamedParameter implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Each string serves as both the JSON key and the schema name of a field.
     */
    public static final String NAME = "name";
    public static final String VALUE = "value";

    @Schema(name = NAME, required = true)
    @JsonProperty(NAME)
    private String name;

    @Valid
    @Schema(name = VALUE, required = true)
    @JsonProperty(VALUE)
    private RParameter value;
}
