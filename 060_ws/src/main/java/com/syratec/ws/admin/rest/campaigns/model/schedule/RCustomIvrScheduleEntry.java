/*
 * Wraps a base custom entry of an inbound IVR schedule with the channels it serves: one Boolean
 * per channel plus the settings of the visual channel. The schedule, script and interval data sit
 * in generalData, so autodial schedules can use that part without the channel flags.
 */
package com.syratec.ws.admin.rest.campaigns.model.schedule;

import com.syratec.ws.admin.rest.common.api.model.RData;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * A custom entry of an inbound IVR schedule with its channels.
 */
@Schema(name = "CustomIvrScheduleEntry")
@Getter
@Setter
@ToString
@EqualsAndHashCode
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class RCustomIvrScheduleEntry implements RData {

    private static final long serialVersionUID = 1L;

    /**
     * Holds the name, script, parameters, interval and domain schedule of the entry.
     */
    @JsonProperty("generalData")
    private RBaseCustomIvrScheduleEntry generalData;

    /**
     * The enabled flag and the settings object are separate fields, so settings can be present
     * while the channel is off.
     */
    @JsonProperty("visualChannelEnabled")
    private Boolean visualChannelEnabled;

    @JsonProperty("visualChannelSettings")
    private RVisualChannelSettings visualChannelSettings;

    @JsonProperty("voiceChannelEnabled")
    private Boolean voiceChannelEnabled;

    @JsonProperty("caseChannelEnabled")
    private Boolean caseChannelEnabled;

    @JsonProperty("chatChannelEnabled")
    private Boolean chatChannelEnabled;

    @JsonProperty("chatOnline3rdPartyEnabled")
    private Boolean chatOnline3rdPartyEnabled;

    @JsonProperty("emailChannelEnabled")
    private Boolean emailChannelEnabled;

    @JsonProperty("emailOffline3rdPartyEnabled")
    private Boolean emailOffline3rdPartyEnabled;

    @JsonProperty("smsChannelEnabled")
    private Boolean smsChannelEnabled;
}
