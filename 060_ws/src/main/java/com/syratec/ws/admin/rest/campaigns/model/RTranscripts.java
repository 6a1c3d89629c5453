/*
 * Holds the transcript export settings of a campaign: the file transfer credentials and one flag
 * per kind of content to export, as a Lombok bean that Jackson 1 maps by the @JsonProperty names.
 */
package com.syratec.ws.admin.rest.campaigns.model;

import com.syratec.ws.admin.rest.api.export.common.model.RStandardFTCredentials;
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
 * Transcript export settings of a campaign.
 */
@Schema(name = "Transcripts")
@Getter
@Setter
@ToString
@EqualsAndHashCode
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class RTranscripts implements RData {

    private static final long serialVersionUID = 1L;

    @JsonProperty("transcriptsCredentials")
    private RStandardFTCredentials transcriptsCredentials;

    /**
     * Each export flag is set on its own; none of them depends on another in this class.
     */
    @JsonProperty("exportTranscript")
    private Boolean exportTranscript;

    @JsonProperty("exportChat")
    private Boolean exportChat;

    @JsonProperty("exportEmail")
    private Boolean exportEmail;

    @JsonProperty("exportSocial")
    private Boolean exportSocial;

    @JsonProperty("exportAsAID")
    private Boolean exportAsAID;
}
