/*
 * Carries one retention period in days for each of six data categories, plus optional comment
 * text, as a plain mutable bean. Each period starts at the default days of a DataRetentionType
 * constant, so a field that no setter touches keeps that default.
 * ArchivePurgeTableImpl.readArchivePurgeSettings creates one and overwrites only the categories
 * its query returns.
 */
package com.syratec.inf.cleanup;

import com.syratec.inf.interfaces.DataRetentionType;

public class ArchivePurgeSettings {
    private int cdrRetentionDays = DataRetentionType.CDR.getDefaultValueDays();
    private int auditRetentionDays = DataRetentionType.AGENT_AUDIT.getDefaultValueDays();
    private int callbackRetentionDays = DataRetentionType.CALLBACKS.getDefaultValueDays();
    /**
     * The CRM session period takes its default from CDR_COMMENTS, not from a constant of its own
     * name.
     */
    private int crmSessionRetentionDays = DataRetentionType.CDR_COMMENTS.getDefaultValueDays();
    private int recordingRetentionDays = DataRetentionType.RECORDINGS.getDefaultValueDays();
    private int campaignStateRetentionDays = DataRetentionType.CAMPAIGN_DIALING_STATE.getDefaultValueDays();

    /**
     * Stays null unless set; the table reader sets it only when at least one non-empty override
     * comment was found, joining several with newlines.
     */
    private String comments;

    public int getCdrRetentionDays() {
        return cdrRetentionDays;
    }

    /**
     * No range check is done here, so any int is kept; the table reader passes 0 when both
     * keepdays columns are NULL, since ResultSet.getInt returns 0 for SQL NULL.
     */
    public void setCdrRetentionDays(int cdrRetentionDays) {
        this.cdrRetentionDays = cdrRetentionDays;
    }

    public int getAuditRetentionDays() {
        return auditRetentionDays;
    }

    public void setAuditRetentionDays(int auditRetentionDays) {
        this.auditRetentionDays = auditRetentionDays;
    }

    public int getCallbackRetentionDays() {
        return callbackRetentionDays;
    }

    public void setCallbackRetentionDays(int callbackRetentionDays) {
        this.callbackRetentionDays = callbackRetentionDays;
    }

    public int getCrmSessionRetentionDays() {
        return crmSessionRetentionDays;
    }

    public void setCrmSessionRetentionDays(int crmSessionRetentionDays) {
        this.crmSessionRetentionDays = crmSessionRetentionDays;
    }

    public int getRecordingRetentionDays() {
        return recordingRetentionDays;
    }

    public void setRecordingRetentionDays(int recordingRetentionDays) {
        this.recordingRetentionDays = recordingRetentionDays;
    }

    public int getCampaignStateRetentionDays() {
        return campaignStateRetentionDays;
    }

    public void setCampaignStateRetentionDays(int campaignStateRetentionDays) {
        this.campaignStateRetentionDays = campaignStateRetentionDays;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    @Override
    public String toString() {
        return "ArchivePurgeSettings [cdrRetentionDays=" + cdrRetentionDays + ", auditRetentionDays="
                + auditRetentionDays + ", callbackRetentionDays=" + callbackRetentionDays + ", crmSessionRetentionDays="
                + crmSessionRetentionDays + ", recordingRetentionDays=" + recordingRetentionDays
                + ", campaignStateRetentionDays=" + campaignStateRetentionDays + ", comments=" + comments + "]";
    }
}
