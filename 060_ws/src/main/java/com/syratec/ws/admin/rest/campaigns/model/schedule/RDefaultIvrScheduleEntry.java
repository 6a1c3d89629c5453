/*
 * Wraps the base default entry of an inbound IVR schedule with its visual channel settings; unlike
 * a custom entry it has no per-channel enabled flags.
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
 * The default entry of an inbound IVR schedule.
 */
@Schema(name = "DefaultIvrScheduleEntry")
@Getter
@Setter
@ToString
@EqualsAndHashCode
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class RDefaultIvrScheduleEntry implements RData {

    private static final long serialVersionUID = 1L;

    @JsonProperty("generalData")
    private RBaseDefaultIvrScheduleEntry generalData;

    /**
     * Settings of the web page channel while this default entry is in force.
     */
    @JsonProperty("visualChannelSettings")
    private RVisualChannelSettings visualChannelSettings;
}
