package com.syratec.inf.report.interfaces;

import com.syratec.inf.fileTransfer.core.pathPattern.TranscriptFieldType;

/**
 * Types of report fields. A type that TranscriptFieldType also names takes its custom-filter hint,
 * word wrapping, wildcard use in advanced filters, "show all" prompt, display label and alignment
 * from that transcript type; a report-only type gives its own hint and takes the rest from the
 * transcript type of the same kind that it names.
 */
public enum RepFieldType
{

    STRING, INTEGER, LONG, DOUBLE, DATETIME,
    /**
     * Shows like DATETIME, but offers a custom-filter hint with milliseconds.
     */
    DATETIME_MS("yyyy/MM/dd hh:mm:ss.SSS", TranscriptFieldType.DATETIME),
    TIME, DATE_HOUR, DATE_HALF_HOUR, DATE_QUARTER_HOUR, HOUR, HOUR_OF_DAY, DATE, DAY_OF_WEEK,
    DAY_OF_MONTH, YEAR, WEEK, MONTH_OF_YEAR, DURATION, TIME_INTERVAL,

    AGENT, AGENT_GROUP, USER, SKILL, EMAIL, BREAK_REASON, LOGOUT_REASON, MEDIA_AVAILABILITY, REASON,

    CAMPAIGN, CAMPAIGN_INBOUND, CAMPAIGN_OUTBOUND, CAMPAIGN_AUTODIAL, CAMPAIGN_AUTODIAL_OUTBOUND,
    CAMPAIGN_AUTODIAL_INBOUND, CAMPAIGN_TYPE, CAMPAIGN_TYPE_AUTODIAL_OUTBOUND_CRITERIA,
    CAMPAIGN_TYPE_AUTODIAL_INBOUND_CRITERIA, DISPOSITION, TEXT_DISPOSITION, LIST,

    CALLTYPE, SEGMENT_TYPE, IVRMEDIATYPE, MEDIATYPE, CALLTYPE_7X, CDR_CALL_TYPE, PARTICIPANT_TYPE,
    CARRIER, AUDIT_EVENT_TYPE_7X, AUDIT_EVENT_TYPE,
    MULTI_CHANNEL_AUDIT_EVENT_TYPE("agent's event", TranscriptFieldType.AUDIT_EVENT_TYPE),
    MEDIA_SUBTYPE("media subtype", TranscriptFieldType.MEDIATYPE),
    MEDIA_SOURCE("media source", TranscriptFieldType.MEDIATYPE),
    MEDIA_VENDOR("media vendor", TranscriptFieldType.MEDIATYPE),

    WORKSHEET, PHONE_NUMBER, PHONE_PREFIX, DNIS, NOTICE, DOMAIN, ROLE, DOMAIN_HOST, PERCENT,
    PERCENT_OF_GROUP, PERCENT_OF_REPORT, FLAG, RECORD_COUNTER, CRM_ID, IVR_MODULE_TYPE, IVR_SCRIPT,
    WORK_ITEM_STATUS,

    INTERACTION_TYPE, OUTREACH_IND, RECORDING, TRANSCRIPT,
    RECORDING_STATUS("recording status", TranscriptFieldType.WORK_ITEM_STATUS),
    VOICEMAIL_STATUS("voicemail status", TranscriptFieldType.WORK_ITEM_STATUS),
    VOICEMAIL_TYPE("voicemail type", TranscriptFieldType.WORK_ITEM_STATUS),

    PHONE_NUMBER_COUNTRY, PHONE_NUMBER_STATE;

    /** The transcript type of the same name; null for a report-only type. */
    final TranscriptFieldType transcriptType;
    /** The transcript type whose attributes, all but the hint, this type shares. */
    private final TranscriptFieldType like;
    private final String hintForCustomFilter;//used in custom filters

    RepFieldType() {
        // A constant declared without arguments needs a TranscriptFieldType of the same name, or
        // the enum fails to load. Both fields then hold that same transcript type.
        transcriptType = like = TranscriptFieldType.valueOf(name());
        hintForCustomFilter = like.getHintForCustomFilter();
    }

    RepFieldType(String hintForCustomFilter, TranscriptFieldType like) {
        // With no transcript type of its own, a report-only type answers false to isCampaignType
        // and isNullValueApplicable, whatever its like type answers.
        this.transcriptType = null;
        this.like = like;
        this.hintForCustomFilter = hintForCustomFilter;
    }

    public String getHintForCustomFilter() {
        return hintForCustomFilter;
    }

    public boolean isApplicableForCustomFilter() {
        // A null hint keeps the type out of custom filters. Every report-only type passes a
        // non-null hint, so it is always applicable.
        return hintForCustomFilter!=null;
    }

    public boolean isWordWrapAllowed() {
        return like.isWordWrapAllowed();
    }

    public boolean isAdvFiltersWildcardAllowed() {
        return like.isAdvFiltersWildcardAllowed();
    }

    public String getShowAllItemsPrompt() {
        return like.getShowAllItemsPrompt();
    }

    public String getDisplay() {
        return like.getDisplay();
    }

    public boolean isCampaignType(){
        // Checks the type's own transcript type, not like, so report-only types are never campaign
        // types.
        return transcriptType != null && transcriptType.isCampaignType();
    }

    public boolean isNullValueApplicable() {
        return transcriptType != null && transcriptType.isNullValueApplicable();
    }

    /**
     * Returns the lowercase constant name, for example "left", "right" or "center".
     */
    public String getAlignment() {
        return like.getAlignment();
    }
}
