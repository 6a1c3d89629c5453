/*
 * Holds one domain's customer settings in memory: file-transfer credentials for recordings,
 * reports and transcripts, ANI groups for non-campaign and basic campaign calls, a manual-campaign
 * flag and an upload-pause timestamp. The domain id is fixed at construction, while credentials
 * and the timestamp can be replaced through setters.
 */
package com.syratec.cc.interfaces;

import com.syratec.inf.fileTransfer.common.FTCredentials;

public class CustomerSettingsValue {
    private final Long domainId;
    private FTCredentials recordingsCredentials;
    private FTCredentials reportsCredentials;
    private FTCredentials transcriptsCredentials;

    private ANIGroupValue aniGroupForNonCampCalls;
    private ANIGroupValue aniGroupForBasicCampCalls;
    private boolean applyToManualCampCalls;

    /**
     * A primitive that neither constructor assigns, so it reads 0 until setFtpUploadPausedTs is
     * called.
     */
    private long ftpUploadPausedTs;

    /**
     * Transcripts credentials come last, after the flag, unlike the field order, so arguments are
     * easy to misplace.
     */
    public CustomerSettingsValue(Long domainId, FTCredentials recordingsCredentials, FTCredentials reportsCredentials,
                                 ANIGroupValue aniGroupForNonCampCalls, ANIGroupValue aniGroupForBasicCampCalls, boolean applyToManualCampCalls,
                                 FTCredentials transcriptsCredentials) {
        this.domainId = domainId;
        this.recordingsCredentials = recordingsCredentials;
        this.reportsCredentials = reportsCredentials;
        this.aniGroupForNonCampCalls = aniGroupForNonCampCalls;
        this.aniGroupForBasicCampCalls = aniGroupForBasicCampCalls;
        this.applyToManualCampCalls = applyToManualCampCalls;
        this.transcriptsCredentials = transcriptsCredentials;
    }

    /**
     * Leaves every credential and ANI group null, the flag false and the pause timestamp 0.
     */
    public CustomerSettingsValue(Long domainId) {
        this.domainId = domainId;
    }

    public Long getDomainId() {
        return domainId;
    }

    public FTCredentials getRecordingsCredentials() {
        return recordingsCredentials;
    }

    public void setRecordingsCredentials(FTCredentials recordingsCredentials) {
        this.recordingsCredentials = recordingsCredentials;
    }

    public FTCredentials getReportsCredentials() {
        return reportsCredentials;
    }

    public void setReportsCredentials(FTCredentials reportsCredentials) {
        this.reportsCredentials = reportsCredentials;
    }

    public FTCredentials getTranscriptsCredentials() {
        return transcriptsCredentials;
    }

    public void setTranscriptsCredentials(FTCredentials transcriptsCredentials) {
        this.transcriptsCredentials = transcriptsCredentials;
    }

    public long getFtpUploadPausedTs() {
        return ftpUploadPausedTs;
    }

    public void setFtpUploadPausedTs(long ftpUploadPausedTs) {
        this.ftpUploadPausedTs = ftpUploadPausedTs;
    }
}
