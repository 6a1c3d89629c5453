/*
 * Describes one custom IVR schedule entry: when it applies (its interval) and what runs then, a
 * script with its parameters or a domain schedule, both referred to by URI.
 */
package com.syratec.ws.admin.rest.campaigns.model.schedule;

import com.syratec.ws.admin.rest.common.api.model.RData;
import com.syratec.ws.admin.rest.common.api.model.UriReference;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * A custom IVR schedule entry: the script (or domain schedule) run in its time interval.
 */
@Schema(name = "BaseCustomIvrScheduleEntry")
@Getter
@Setter
@ToString
@EqualsAndHashCode
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class RBaseCustomIvrScheduleEntry implements RData {

    private static final long serialVersionUID = 1L;

    @JsonProperty("name")
    private String name;

    @JsonProperty("script")
    private UriReference script;

    @JsonProperty("scriptParameters")
    private List<RScriptParameter> scriptParameters;

    /**
     * Polymorphic: the JSON property "type" picks the subclass, e.g.
     * {"type":"DAYS_OF_WEEK","days":["MONDAY"],"startMinuteOfDay":540,"untilMinuteOfDay":1020}
     * becomes an RDaysOfWeekScheduleInterval for Mondays from 09:00 (9 x 60) to 17:00 (17 x 60).
     */
    @JsonProperty("interval")
    private RScheduleInterval interval;

    @JsonProperty("domainSchedule")
    private UriReference domainSchedule;
}
