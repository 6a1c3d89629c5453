/*
 * Carries the settings that dialing campaigns share, as a Lombok bean that Jackson 1 maps field by
 * field under the names given in @JsonProperty; ROutboundCampaign nests one as its
 * dialingCampaignData. Every field has an object type, so a value left out of the JSON stays null
 * and can be told apart from false or zero.
 */
package com.syratec.ws.admin.rest.campaigns.model;

import com.syratec.ws.admin.rest.common.api.model.RData;
import com.syratec.ws.admin.rest.common.api.model.RTimer;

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
 * The settings that outbound and autodial campaigns (the campaigns that dial) have.
 */
@Schema(name = "DialingCampaign")
@Getter
@Setter
@ToString
@EqualsAndHashCode
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class RDialingCampaign implements RData {

    private static final long serialVersionUID = 1L;

    @JsonProperty("timeZoneAssignment")
    private RCampaignTimeZoneAssignment timeZoneAssignment;

    @JsonProperty("stateLookupMethod")
    private RRegionLookupMethod stateLookupMethod;

    @JsonProperty("crmRedialTimeout")
    private RTimer crmRedialTimeout;

    @JsonProperty("analyzeLevel")
    private Integer analyzeLevel;

    @JsonProperty("dnisAsAni")
    private Boolean dnisAsAni;

    @JsonProperty("noOutOfNumbersAlert")
    private Boolean noOutOfNumbersAlert;

    /**
     * RListDialingMode.fromDomainFlags reads this from the campaign flags and falls back to
     * LIST_PENETRATION when no constant matches the mode it finds.
     */
    @JsonProperty("listDialingMode")
    private RListDialingMode listDialingMode;

    @JsonProperty("enableListDialingRatios")
    private Boolean enableListDialingRatios;

    @JsonProperty("useDialingByStateRules")
    private Boolean useDialingByStateRules;

    /**
     * RListStateList extends ArrayList, so Jackson reads and writes this as a plain JSON array
     * whose element order is the dialing order.
     */
    @JsonProperty("listStates")
    private RListStateList listStates;

    @JsonProperty("strategies")
    private List<RCampaignStrategy> strategies;
}
