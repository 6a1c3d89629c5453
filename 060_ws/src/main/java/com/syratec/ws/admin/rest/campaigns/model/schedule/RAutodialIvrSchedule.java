/*
 * Holds the IVR schedule of an autodial campaign: a time zone id, a default entry and custom
 * entries. Unlike RInboundIvrSchedule it uses the base entry types directly, so its entries carry
 * no channel flags and no visual channel settings.
 */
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
 * The IVR schedule of an autodial campaign.
 */
@Schema(name = "AutodialIvrSchedule")
@Getter
@Setter
@ToString
@EqualsAndHashCode
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class RAutodialIvrSchedule implements RData {

    private static final long serialVersionUID = 1L;

    /**
     * A time zone id as text, the same field as in RInboundIvrSchedule.
     */
    @JsonProperty("timeZoneId")
    private String timeZoneId;

    @JsonProperty("defaultScheduleEntry")
    private RBaseDefaultIvrScheduleEntry defaultScheduleEntry;

    @JsonProperty("customScheduleEntries")
    private List<RBaseCustomIvrScheduleEntry> customScheduleEntries;
}
