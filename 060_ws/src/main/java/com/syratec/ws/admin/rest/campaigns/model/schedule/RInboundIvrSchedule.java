package com.syratec.ws.admin.rest.campaigns.model.schedule;

import com.syratec.ws.admin.rest.common.api.model.RData;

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
 * The IVR schedule of an inbound campaign: the default entry and the custom entries that replace it at their times.
 */
@Schema(name = "InboundIvrSchedule")
@Getter
@Setter
@ToString
@EqualsAndHashCode
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class RInboundIvrSchedule implements RData {

    /**
     * Fixed because RData is Serializable; changing it makes forms serialized earlier unreadable.
     */
    private static final long serialVersionUID = 1L;

    @JsonProperty("timeZoneId")
    private String timeZoneId;

    @JsonProperty("defaultScheduleEntry")
    private RDefaultIvrScheduleEntry defaultScheduleEntry;

    /**
     * A null list and an empty list are different values for equals and in the JSON written.
     */
    @JsonProperty("customScheduleEntries")
    private List<RCustomIvrScheduleEntry> customScheduleEntries;
}
