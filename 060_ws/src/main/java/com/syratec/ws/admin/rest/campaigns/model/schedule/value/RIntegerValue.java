/*
 * An integer carried as a JSON number under the type name INTEGER; its Long field holds values
 * beyond the int range.
 */
package com.syratec.ws.admin.rest.campaigns.model.schedule.value;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;
import lombok.experimental.SuperBuilder;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * An integer parameter value.
 */
@Schema(name = "IntegerValue")
@Getter
@Setter
@ToString(callSuper = true)
@EqualsAndHashCode(callSuper = true)
@NoArgsConstructor
@SuperBuilder
public class RIntegerValue extends RParameterValue {

    private static final long serialVersionUID = 1L;

    /**
     * Null when the JSON leaves value out; callers must check before unboxing.
     */
    @JsonProperty("value")
    private Long value;

    @Override
    public void accept(RParameterValueVisitor visitor) {
        visitor.visit(this);
    }
}
