package com.syratec.ws.admin.rest.campaigns.model;

import com.syratec.ws.admin.rest.common.api.model.RData;
import com.syratec.ws.admin.rest.common.api.model.RTimer;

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
 * A period of a campaign strategy schedule: from its start (after the first dial) numbers are redialed after the timeout.
 */
@Schema(name = "CampaignStrategyPeriod")
@Getter
@Setter
@ToString
@EqualsAndHashCode
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class RCampaignStrategyPeriod implements RData {

    private static final long serialVersionUID = 1L;

    /**
     * Lombok equality compares both timers. Two periods with the same start and timeout are equal,
     * also for a list's contains or remove.
     */
    @JsonProperty("startTime")
    private RTimer startTime;

    @JsonProperty("timeout")
    private RTimer timeout;
}
