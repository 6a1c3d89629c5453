/*
 * Selected by the JSON type DAYS_OF_WEEK; it adds the weekdays to the time of day held by
 * RScheduleInterval.
 */
package com.syratec.ws.admin.rest.campaigns.model.schedule;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;
import lombok.experimental.SuperBuilder;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * An interval on the given days of every week.
 */
@Schema(name = "DaysOfWeekScheduleInterval")
@Getter
@Setter
@ToString(callSuper = true)
@EqualsAndHashCode(callSuper = true)
@NoArgsConstructor
@SuperBuilder
public class RDaysOfWeekScheduleInterval extends RScheduleInterval {

    private static final long serialVersionUID = 1L;

    /**
     * Each day converts to its java.util.Calendar number, e.g. MONDAY to 2 and SUNDAY to 1.
     */
    @JsonProperty("days")
    private List<RDayOfWeek> days;
}
