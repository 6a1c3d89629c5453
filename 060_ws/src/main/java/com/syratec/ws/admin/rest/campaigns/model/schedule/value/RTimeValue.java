/*
 * Carried as one JSON number under the type name TIME, unlike RDateValue, which splits its date
 * into parts.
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
 * A time-of-day parameter value, in milliseconds after midnight.
 */
@Schema(name = "TimeValue")
@Getter
@Setter
@ToString(callSuper = true)
@EqualsAndHashCode(callSuper = true)
@NoArgsConstructor
@SuperBuilder
public class RTimeValue extends RParameterValue {

    private static final long serialVersionUID = 1L;

    /**
     * A boxed Long, so it stays null when the JSON leaves it out.
     */
    @JsonProperty("value")
    private Long value;

    @Override
    public void accept(RParameterValueVisitor visitor) {
        // Dispatches to visit(RTimeValue).
        visitor.visit(this);
    }
}
