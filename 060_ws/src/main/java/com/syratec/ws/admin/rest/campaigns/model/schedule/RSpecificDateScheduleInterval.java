/*
 * Selected by the JSON type SPECIFIC_DATE; it adds a single date to the time of day held by
 * RScheduleInterval.
 */
package com.syratec.ws.admin.rest.campaigns.model.schedule;

import com.syratec.ws.admin.rest.campaigns.model.schedule.value.RDateValue;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;
import lombok.experimental.SuperBuilder;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * An interval on one date.
 */
@Schema(name = "SpecificDateScheduleInterval")
@Getter
@Setter
@ToString(callSuper = true)
@EqualsAndHashCode(callSuper = true)
@NoArgsConstructor
@SuperBuilder
public class RSpecificDateScheduleInterval extends RScheduleInterval {

    private static final long serialVersionUID = 1L;

    /**
     * The one date on which the inherited time of day applies.
     */
    @JsonProperty("date")
    private RDateValue date;
}
