/*
 * Holds an inbound campaign for the REST API as a Lombok bean that Jackson 1 maps by the
 * @JsonProperty names. The settings shared with other campaign types sit in commonCampaignData,
 * the IVR schedule in ivrSchedule and the DNIS references in dnises. getKind() and accept() link
 * it into the generic handling of campaigns by kind and by visitor.
 */
package com.syratec.ws.admin.rest.campaigns.model;

import com.syratec.ws.admin.rest.campaigns.model.schedule.RInboundIvrSchedule;
import com.syratec.ws.admin.rest.common.api.model.HasKind;
import com.syratec.ws.admin.rest.common.api.model.RObjectKind;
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
 * REST model of an inbound campaign: calls coming in on its DNISes are handled by its IVR schedule.
 */
@Schema(name = "InboundCampaign")
@Getter
@Setter
@ToString
@EqualsAndHashCode
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class RInboundCampaign implements RCampaignInfo, HasKind {

    private static final long serialVersionUID = 1L;

    /**
     * ID is not declared here, so it is a constant inherited from an implemented interface;
     * ROutboundCampaign uses the same constant, giving both the same JSON name for the id.
     */
    @JsonProperty(ID)
    private String id;

    @JsonProperty("name")
    private String name;

    @JsonProperty("description")
    private String description;

    @Builder.Default
    @JsonProperty("commonCampaignData")
    private RCampaignCommonData commonCampaignData = new RCampaignCommonData();

    @JsonProperty("maxNumOfLines")
    private Integer maxNumOfLines;

    @JsonProperty("ivrSchedule")
    private RInboundIvrSchedule ivrSchedule;

    @JsonProperty("extension")
    private String extension;

    @JsonProperty("dnises")
    private List<UriReference> dnises;

    @JsonProperty("inboundLineUtilizationThreshold")
    private Integer inboundLineUtilizationThreshold;

    @JsonProperty("inboundLineUtilizationEmails")
    private String inboundLineUtilizationEmails;

    @JsonProperty("maxNumUniversalWfSessions")
    private Integer maxNumUniversalWfSessions;

    @JsonProperty("maxNumVivrSessions")
    private Integer maxNumVivrSessions;

    /**
     * A fixed value, independent of the fields, so it plays no part in the Lombok equals and
     * hashCode, which cover fields only.
     */
    @Override
    public RObjectKind getKind() {
        return RObjectKind.INBOUND_CAMPAIGN;
    }

    /**
     * The visit overload is chosen at compile time from the static type of this, so this call
     * reaches visit(RInboundCampaign) and each campaign class needs its own accept.
     */
    @Override
    public void accept(RCampaignVisitor visitor) {
        visitor.visit(this);
    }
}
