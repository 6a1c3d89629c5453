package com.syratec.ws.admin.rest.campaigns.model.schedule;

import com.syratec.ws.admin.rest.common.api.model.RData;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;
import lombok.experimental.SuperBuilder;

import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.annotate.JsonSubTypes;
import org.codehaus.jackson.annotate.JsonTypeInfo;

/**
 * When a custom IVR schedule entry applies: the days (given by the kind of interval) and the time
 * of day, from the start minute (inclusive) to the until minute (exclusive), or the whole day.
 */
@Schema(name = "ScheduleInterval")
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "type")
@JsonSubTypes({
        // The type property picks the subclass. A type not listed here cannot be read, so each new
        // interval subclass must be added.
        @JsonSubTypes.Type(value = RSpecificDateScheduleInterval.class, name = "SPECIFIC_DATE"),
        @JsonSubTypes.Type(value = RDateRangeScheduleInterval.class, name = "DATE_RANGE"),
        @JsonSubTypes.Type(value = RDaysOfWeekScheduleInterval.class, name = "DAYS_OF_WEEK")
})
@Getter
@Setter
@ToString
@EqualsAndHashCode
@NoArgsConstructor
@SuperBuilder
public abstract class RScheduleInterval implements RData {

    private static final long serialVersionUID = 1L;

    @JsonProperty("allDay")
    private Boolean allDay;

    /** Minutes after midnight, e.g. 570 for 09:30. */
    @JsonProperty("startMinuteOfDay")
    private Integer startMinuteOfDay;

    // Exclusive end, counted like the start, e.g. 570 to 1020 covers 09:30 up to and including
    // 16:59.
    @JsonProperty("untilMinuteOfDay")
    private Integer untilMinuteOfDay;
}
