/*
 * Carries an autodial campaign through the REST API as a Jackson and Swagger model. Lombok
 * generates the accessors, equality, toString, the constructors and a builder. getKind always
 * reports AUTODIAL_CAMPAIGN, and accept hands the campaign to the visitor's overload for this
 * type.
 */
package com.syratec.ws.admin.rest.campaigns.model;

import com.syratec.ws.admin.rest.campaigns.model.schedule.RAutodialIvrSchedule;
import com.syratec.ws.admin.rest.common.api.model.HasKind;
import com.syratec.ws.admin.rest.common.api.model.RObjectKind;
import com.syratec.ws.admin.rest.common.api.model.UriReference;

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
 * REST model of an autodial campaign: the system dials the records of its lists and plays them its IVR schedule.
 */
@Schema(name = "AutodialCampaign")
@Getter
@Setter
@ToString
@EqualsAndHashCode
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class RAutodialCampaign implements RCampaignInfo, HasKind {

    private static final long serialVersionUID = 1L;

    @JsonProperty(ID)
    private String id;

    @JsonProperty("name")
    private String name;

    @JsonProperty("description")
    private String description;

    /**
     * Builder.Default makes builder-made campaigns start with an empty common data object too;
     * without it the builder would leave the field null.
     */
    @Builder.Default
    @JsonProperty("commonCampaignData")
    private RCampaignCommonData commonCampaignData = new RCampaignCommonData();

    /**
     * Dialing data gets the same builder default, so callers can fill in its settings without a
     * null check.
     */
    @Builder.Default
    @JsonProperty("dialingCampaignData")
    private RDialingCampaign dialingCampaignData = new RDialingCampaign();

    /**
     * The remaining settings are boxed, so a field missing from the JSON stays null rather than
     * taking a primitive default.
     */
    @JsonProperty("maxNumOfLines")
    private Integer maxNumOfLines;

    @JsonProperty("dialIfAgentsAvailable")
    private Boolean dialIfAgentsAvailable;

    @JsonProperty("agentAvailability")
    private RAgentAvailability agentAvailability;

    @JsonProperty("agentSkill")
    private UriReference agentSkill;

    @JsonProperty("ivrSchedule")
    private RAutodialIvrSchedule ivrSchedule;

    /**
     * The kind is a constant from the method, not a field, so no input can change it.
     */
    @Override
    public RObjectKind getKind() {
        return RObjectKind.AUTODIAL_CAMPAIGN;
    }

    /**
     * The overload chosen for this class gives the visitor type-specific handling without casts.
     */
    @Override
    public void accept(RCampaignVisitor visitor) {
        visitor.visit(this);
    }
}
