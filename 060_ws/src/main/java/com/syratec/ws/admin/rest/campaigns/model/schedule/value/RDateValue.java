/*
 * A calendar date carried as separate year, month and day numbers under the type name DATE;
 * fromDomainValue copies a server DateValue into it along with its secure flag.
 */
package com.syratec.ws.admin.rest.campaigns.model.schedule.value;

import com.syratec.ivr.variables.DateValue;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;
import lombok.experimental.SuperBuilder;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * A date parameter value.
 */
@Schema(name = "DateValue")
@Getter
@Setter
@ToString(callSuper = true)
@EqualsAndHashCode(callSuper = true)
@NoArgsConstructor
@SuperBuilder
public class RDateValue extends RParameterValue {

    private static final long serialVersionUID = 1L;

    @JsonProperty("year")
    private Integer year;

    @JsonProperty("month")
    private Integer month;

    @JsonProperty("day")
    private Integer day;

    /** The REST form of a server date; null for null. */
    public static RDateValue fromDomainValue(DateValue value) {
        // A missing server value maps to null, not to an empty date.
        if (value == null) {
            return null;
        }
        // The secure flag is set through the parent part of the SuperBuilder; the three parts are
        // copied as the server gives them, with no range check here.
        return RDateValue.builder()
                .secure(value.isSecure())
                .year(value.getYear())
                .month(value.getMonth())
                .day(value.getDay())
                .build();
    }

    @Override
    public void accept(RParameterValueVisitor visitor) {
        visitor.visit(this);
    }
}
