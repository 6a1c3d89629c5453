/*
 * Holds the settings that campaigns of every type have, for JSON and Swagger, with accessors,
 * equality, constructors and a builder generated by Lombok. Nested settings are separate RData
 * objects, and linked objects are UriReference values. Every field is a reference type, so any
 * field missing from the JSON stays null.
 */
package com.syratec.ws.admin.rest.campaigns.model;

import com.syratec.ws.admin.rest.api.dispositions.model.RDispositionList;
import com.syratec.ws.admin.rest.common.api.model.RData;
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
 * The settings that campaigns of every type have.
 */
@Schema(name = "CampaignCommonData")
@Getter
@Setter
@ToString
@EqualsAndHashCode
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class RCampaignCommonData implements RData {

    private static final long serialVersionUID = 1L;

    /**
     * The mode and state are REST enums that convert to integer domain codes.
     */
    @JsonProperty("mode")
    private RCampaignMode mode;

    @JsonProperty("state")
    private RCampaignState state;

    @JsonProperty("profile")
    private UriReference profile;

    @JsonProperty("recording")
    private RRecording recording;

    @JsonProperty("transcripts")
    private RTranscripts transcripts;

    @JsonProperty("callWrapup")
    private RCallWrapup callWrapup;

    /**
     * Connectors and skills are lists of references; either list may be null when the JSON leaves
     * it out.
     */
    @JsonProperty("connectors")
    private List<UriReference> connectors;

    @JsonProperty("skills")
    private List<UriReference> skills;

    /**
     * The message time and the state-since time are boxed Long values, so absent values stay null.
     */
    @JsonProperty("sysMsgTime")
    private Long sysMsgTime;

    @JsonProperty("sysMsg")
    private String sysMsg;

    @JsonProperty("stateSinceTime")
    private Long stateSinceTime;

    @JsonProperty("dispositionAttributes")
    private List<RDispositionAttr> dispositionAttributes;

    /**
     * Dispositions reuse the disposition REST model, while dispositionAttributes is a list of
     * campaign-level entries.
     */
    @JsonProperty("dispositions")
    private RDispositionList dispositions;

    @JsonProperty("surveyCampaign")
    private UriReference surveyCampaign;

    @JsonProperty("surveyCav")
    private UriReference surveyCav;

    @JsonProperty("surveyName")
    private String surveyName;

    @JsonProperty("surveyDescription")
    private String surveyDescription;

    @JsonProperty("surveyEnabled")
    private Boolean surveyEnabled;

    @JsonProperty("noticeEmail")
    private String noticeEmail;

    @JsonProperty("prompt")
    private UriReference prompt;

    @JsonProperty("promptForWhispering")
    private UriReference promptForWhispering;
}
