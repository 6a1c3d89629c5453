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
 * An extended dialing strategy of a campaign: when and how often the records that match its filter are redialed.
 * The filter is kept on the server; its expression is shown read-only.
 */
@Schema(name = "CampaignStrategy")
@Getter
@Setter
@ToString
@EqualsAndHashCode
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class RCampaignStrategy implements RData {

    private static final long serialVersionUID = 1L;

    /**
     * The JSON keys come from these org.codehaus.jackson annotations, not from the field names.
     * Renaming a field keeps the wire format; changing an annotation changes it for clients.
     */
    @JsonProperty("name")
    private String name;

    @JsonProperty("description")
    private String description;

    /**
     * This is a Boolean wrapper, so null means the JSON carried no value.
     */
    @JsonProperty("enabled")
    private Boolean enabled;

    @JsonProperty("startAfterTime")
    private RTimer startAfterTime;

    @JsonProperty("schedule")
    private List<RCampaignStrategyPeriod> schedule;

    @JsonProperty("filterExpression")
    private String filterExpression;
}
