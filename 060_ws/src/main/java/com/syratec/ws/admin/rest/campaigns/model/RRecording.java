/*
 * Holds the call recording switches of a campaign and the credentials of the file transfer target
 * for its recordings, as a Lombok bean that Jackson 1 maps by the @JsonProperty names; each flag
 * is a Boolean, so an unsent one stays null.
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
 * Call recording settings of a campaign.
 */
@Schema(name = "Recording")
@Getter
@Setter
@ToString
@EqualsAndHashCode
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class RRecording implements RData {

    private static final long serialVersionUID = 1L;

    @JsonProperty("autoRecord")
    private Boolean autoRecord;

    @JsonProperty("userCanControlRecording")
    private Boolean userCanControlRecording;

    @JsonProperty("recordQueueCallbacks")
    private Boolean recordQueueCallbacks;

    @JsonProperty("continueRecordTo3rdParty")
    private Boolean continueRecordTo3rdParty;

    @JsonProperty("recordingNameAsSid")
    private Boolean recordingNameAsSid;

    /**
     * Two separate flags for holds: continueRecordOnHold and continueRecordOnHoldAgent are set
     * independently.
     */
    @JsonProperty("continueRecordOnHold")
    private Boolean continueRecordOnHold;

    @JsonProperty("continueRecordOnHoldAgent")
    private Boolean continueRecordOnHoldAgent;

    /**
     * Uses the same credential type as RTranscripts, from the export model package.
     */
    @JsonProperty("ftpCredentials")
    private RStandardFTCredentials ftpCredentials;
}
