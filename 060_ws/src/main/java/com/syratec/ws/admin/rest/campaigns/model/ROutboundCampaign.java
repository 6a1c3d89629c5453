/*
 * Holds an outbound campaign for the REST API as a Lombok bean that Jackson 1 maps by the
 * @JsonProperty names. Settings common to all campaigns sit in commonCampaignData and those shared
 * with other dialing campaigns in dialingCampaignData; the remaining fields are specific to
 * outbound dialing, such as the dialing mode, answer machine handling, queue and preview timers
 * and how calls are given to agents. getKind() and accept() link it into the generic handling of
 * campaigns.
 */
package com.syratec.ws.admin.rest.campaigns.model;

import com.syratec.ws.admin.rest.common.api.model.HasKind;
import com.syratec.ws.admin.rest.common.api.model.RObjectKind;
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
 * REST model of an outbound campaign: its agents dial the records of its lists.
 */
@Schema(name = "OutboundCampaign")
@Getter
@Setter
@ToString
@EqualsAndHashCode
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class ROutboundCampaign implements RCampaignInfo, HasKind {

    private static final long serialVersionUID = 1L;

    @JsonProperty(ID)
    private String id;

    @JsonProperty("name")
    private String name;

    @JsonProperty("description")
    private String description;

    @Builder.Default
    @JsonProperty("commonCampaignData")
    private RCampaignCommonData commonCampaignData = new RCampaignCommonData();

    @Builder.Default
    @JsonProperty("dialingCampaignData")
    private RDialingCampaign dialingCampaignData = new RDialingCampaign();

    @JsonProperty("dialingMode")
    private RCampaignDialingMode dialingMode;

    @JsonProperty("monitorDroppedCalls")
    private Boolean monitorDroppedCalls;

    @JsonProperty("dialNumberOnTimeout")
    private Boolean dialNumberOnTimeout;

    @JsonProperty("limitPreviewTime")
    private Boolean limitPreviewTime;

    @JsonProperty("previewDialImmediately")
    private Boolean previewDialImmediately;

    @JsonProperty("useTelemarketingMaxQueTimeEq1")
    private Boolean useTelemarketingMaxQueTimeEq1;

    @JsonProperty("trainingMode")
    private Boolean trainingMode;

    @JsonProperty("callAnalysisMode")
    private RCallAnalysisMode callAnalysisMode;

    @JsonProperty("actionOnAnswerMachine")
    private RActionOnAnswerMachine actionOnAnswerMachine;

    @JsonProperty("actionOnQueueExpiration")
    private RActionOnQueueExpiration actionOnQueueExpiration;

    /**
     * RTimer, the shared timer type, is used for each duration here, as for maxPreviewTime and the
     * CRM redial timeout.
     */
    @JsonProperty("maxQueueTime")
    private RTimer maxQueueTime;

    @JsonProperty("maxDroppedCallsPercentage")
    private Float maxDroppedCallsPercentage;

    @JsonProperty("callsAgentRatio")
    private Double callsAgentRatio;

    @JsonProperty("maxPreviewTime")
    private RTimer maxPreviewTime;

    @JsonProperty("distributionAlgorithm")
    private RDistributionAlgorithm distributionAlgorithm;

    /**
     * The window documented for the MIN_CALLS_HANDLED and MIN_HANDLE_TIME algorithms, e.g. HOUR_1
     * counts calls or handle time over the last hour.
     */
    @JsonProperty("distributionTimeFrame")
    private RDistributionTimeFrame distributionTimeFrame;

    @JsonProperty("dialingPriority")
    private Integer dialingPriority;

    @JsonProperty("dialingRatio")
    private Integer dialingRatio;

    @Override
    public RObjectKind getKind() {
        return RObjectKind.OUTBOUND_CAMPAIGN;
    }

    /**
     * Resolves to visit(ROutboundCampaign) because this has that static type here.
     */
    @Override
    public void accept(RCampaignVisitor visitor) {
        visitor.visit(this);
    }
}
