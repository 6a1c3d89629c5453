/*
 * Selected by the JSON type DATE_RANGE; it adds a first and last date to the time of day held by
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
 * An interval on every day of a range of dates.
 */
@Schema(name = "DateRangeScheduleInterval")
@Getter
@Setter
@ToString(callSuper = true)
@EqualsAndHashCode(callSuper = true)
@NoArgsConstructor
@SuperBuilder
public class RDateRangeScheduleInterval extends RScheduleInterval {

    private static final long serialVersionUID = 1L;

    /**
     * With callSuper = true, equality and toString also cover the inherited allDay and minute
     * fields.
     */
    @JsonProperty("startDate")
    private RDateValue startDate;

    @JsonProperty("untilDate")
    private RDateValue untilDate;
}
