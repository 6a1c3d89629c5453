package com.syratec.inf.report.interfaces;

import com.syratec.constants.client.UserFormatConstants;

/**
 * Types of report fields. Describes each type by its custom-filter hint, word wrapping, wildcard use in advanced
 * filters, an optional "show all" prompt, an optional display label and a text alignment.
 */
public enum RepFieldType
{

    STRING("", wrapping.enable, wildcard.enable, Alignment.left),
    INTEGER("number (0...2147483647)", wrapping.disable, wildcard.disable, Alignment.right),
    LONG("number (0...9223372036854775807)", wrapping.disable, wildcard.disable, Alignment.right),
    DOUBLE("fractional number", wrapping.disable, wildcard.disable, Alignment.right),
    DATETIME("yyyy/MM/dd hh:mm", wrapping.disable, wildcard.disable, Alignment.left),
    DATETIME_MS("yyyy/MM/dd hh:mm:ss.SSS", wrapping.disable, wildcard.disable, Alignment.left),
    TIME("hh:mm:ss", wrapping.disable, wildcard.disable, Alignment.right),
    DATE_HOUR("yyyy/MM/dd hh", wrapping.disable, wildcard.disable, Alignment.left),
    /**
     * A null hint makes the type not applicable for custom filters, so its wildcard flag also ends
     * up false.
     */
    DATE_HALF_HOUR(null, wrapping.disable, wildcard.disable, Alignment.right),
    DATE_QUARTER_HOUR(null, wrapping.disable, wildcard.disable, Alignment.right),
    HOUR("0-23", wrapping.disable, wildcard.disable, Alignment.right),
    HOUR_OF_DAY("0-23", wrapping.disable, wildcard.disable, Alignment.right),
    DATE(UserFormatConstants.REPORT_DATE_FORMAT, wrapping.disable, wildcard.disable, Alignment.right),
    DAY_OF_WEEK("Sun, Mon, Tue...Sat", wrapping.disable, wildcard.disable, Alignment.left),
    DAY_OF_MONTH("1-31", wrapping.disable, wildcard.disable, Alignment.right),
    YEAR("YYYY", wrapping.disable, wildcard.disable, Alignment.right),
    WEEK("1-52", wrapping.disable, wildcard.disable, Alignment.right),
    MONTH_OF_YEAR("1-12", wrapping.disable, wildcard.disable, Alignment.left),
    DURATION("hh:mm:ss", wrapping.disable, wildcard.disable, Alignment.right),
    TIME_INTERVAL(null, wrapping.disable, wildcard.disable, Alignment.center),

    /**
     * Uses the constructor with a "show all items" prompt; every other constant leaves that prompt
     * null.
     */
    AGENT("agent's name", wrapping.disable, wildcard.enable, "Show users with no data", Alignment.left),
    AGENT_GROUP("agent group", wrapping.disable, wildcard.enable, Alignment.left),
    USER("user's name", wrapping.disable, wildcard.enable, "Show users with no data", Alignment.left),
    SKILL("skill name", wrapping.disable, wildcard.enable, Alignment.left),
    EMAIL("email", wrapping.disable, wildcard.enable, Alignment.left),
    BREAK_REASON("break reason code name", wrapping.disable, wildcard.enable, Alignment.left),
    LOGOUT_REASON("logout reason code name", wrapping.disable, wildcard.enable, Alignment.left),
    MEDIA_AVAILABILITY("media availability", wrapping.disable, wildcard.disable, Alignment.left),
    REASON("reason code name", wrapping.disable, wildcard.enable, Alignment.left),

    /**
     * Uses the constructor with a display label; constants not built this way return null from
     * getDisplay().
     */
    CAMPAIGN("Campaign", "campaign name", wrapping.disable, wildcard.enable, Alignment.left),
    CAMPAIGN_INBOUND("Inbound campaign", "inbound campaign name", wrapping.disable, wildcard.enable, Alignment.left),
    CAMPAIGN_OUTBOUND("Outbound campaign", "outbound campaign name", wrapping.disable, wildcard.enable, Alignment.left),
    CAMPAIGN_AUTODIAL("Autodial campaign", "autodial campaign name", wrapping.disable, wildcard.enable, Alignment.left),
    CAMPAIGN_AUTODIAL_OUTBOUND("Outbound or autodial campaign", "outbound or autodial campaign name", wrapping.disable, wildcard.enable, Alignment.left),
    CAMPAIGN_AUTODIAL_INBOUND("Inbound or autodial campaign", "inbound or autodial campaign name", wrapping.disable, wildcard.enable, Alignment.left),
    CAMPAIGN_TYPE("campaign type", wrapping.disable, wildcard.disable, Alignment.left),
    CAMPAIGN_TYPE_AUTODIAL_OUTBOUND_CRITERIA("campaign type", wrapping.disable, wildcard.disable, Alignment.left),
    CAMPAIGN_TYPE_AUTODIAL_INBOUND_CRITERIA("campaign type", wrapping.disable, wildcard.disable, Alignment.left),
    DISPOSITION("disposition name", wrapping.disable, wildcard.enable, Alignment.left),
    TEXT_DISPOSITION("text disposition name", wrapping.disable, wildcard.enable, Alignment.left),
    LIST("List", "list name", wrapping.disable, wildcard.disable, Alignment.left),

    CALLTYPE ("call type", wrapping.disable, wildcard.disable, Alignment.left),
    SEGMENT_TYPE("segment type", wrapping.disable, wildcard.enable, Alignment.left),
    IVRMEDIATYPE("media type", wrapping.disable, wildcard.disable, Alignment.left),
    MEDIATYPE("media type", wrapping.disable, wildcard.disable, Alignment.left),
    CALLTYPE_7X("call type", wrapping.disable, wildcard.disable, Alignment.left),
    CDR_CALL_TYPE("Call Types", wrapping.disable, wildcard.disable, Alignment.left),
    PARTICIPANT_TYPE("Participant Types", wrapping.disable, wildcard.disable, Alignment.left),
    CARRIER("carrier", wrapping.disable, wildcard.enable, Alignment.left),
    AUDIT_EVENT_TYPE_7X("agent's event", wrapping.disable, wildcard.enable, Alignment.left),
    AUDIT_EVENT_TYPE("agent's event", wrapping.disable, wildcard.enable, Alignment.left),
    MULTI_CHANNEL_AUDIT_EVENT_TYPE("agent's event", wrapping.disable, wildcard.enable, Alignment.left),
    MEDIA_SUBTYPE("media subtype", wrapping.disable, wildcard.disable, Alignment.left),
    MEDIA_SOURCE("media source", wrapping.disable, wildcard.disable, Alignment.left),
    MEDIA_VENDOR("media vendor", wrapping.disable, wildcard.disable, Alignment.left),

    WORKSHEET(null, wrapping.disable, wildcard.disable, Alignment.left),
    PHONE_NUMBER("phone number", wrapping.disable, wildcard.enable, Alignment.center),
    PHONE_PREFIX("phone prefix", wrapping.disable, wildcard.enable, Alignment.center),
    DNIS("dnis", wrapping.disable, wildcard.enable, Alignment.left),
    NOTICE("notice name", wrapping.disable, wildcard.disable, Alignment.left),
    DOMAIN("domain name", wrapping.disable, wildcard.disable, Alignment.left),
    ROLE("user role", wrapping.disable, wildcard.disable, Alignment.left),
    DOMAIN_HOST("domain host name", wrapping.disable, wildcard.disable, Alignment.left),
    PERCENT("percent", wrapping.disable, wildcard.disable, Alignment.left),
    PERCENT_OF_GROUP(null, wrapping.disable, wildcard.disable, Alignment.left),
    PERCENT_OF_REPORT(null, wrapping.disable, wildcard.disable, Alignment.left),
    FLAG("0 or 1", wrapping.disable, wildcard.disable, Alignment.right),
    RECORD_COUNTER("number, count of records", wrapping.disable, wildcard.disable, Alignment.right),
    CRM_ID("contact id", wrapping.disable, wildcard.disable, Alignment.right),
    IVR_MODULE_TYPE("ivr module type", wrapping.disable, wildcard.enable, Alignment.left),
    IVR_SCRIPT("ivr script", wrapping.disable, wildcard.enable, Alignment.left),
    WORK_ITEM_STATUS("work item status",wrapping.disable, wildcard.disable,Alignment.left),

    INTERACTION_TYPE("interaction Types", wrapping.disable, wildcard.disable, Alignment.left),
    OUTREACH_IND("outreach", wrapping.disable, wildcard.disable,Alignment.left),
    RECORDING("[None]",wrapping.enable, wildcard.disable,Alignment.center),
    TRANSCRIPT("[None]",wrapping.enable, wildcard.disable,Alignment.center),
    RECORDING_STATUS("recording status", wrapping.disable, wildcard.disable, Alignment.left),
    VOICEMAIL_STATUS("voicemail status", wrapping.disable, wildcard.disable, Alignment.left),
    VOICEMAIL_TYPE("voicemail type", wrapping.disable, wildcard.disable, Alignment.left),

    /**
     * An empty hint still counts as applicable for custom filters, because only null turns that
     * off.
     */
    PHONE_NUMBER_COUNTRY("", wrapping.enable, wildcard.enable, Alignment.left),
    PHONE_NUMBER_STATE("", wrapping.enable, wildcard.enable, Alignment.left);

    private enum wrapping{enable, disable}

    private enum wildcard { enable, disable }

    private enum Alignment{left, right, center}

    final String hintForCustomFilter;//used in custom filters
    final Alignment alignment;
    String display;
    final wrapping wordWrapAllowed;
    final boolean advFiltersWildcardAllowed; //wildcard is not allowed in filters for some applicable filtered fields
    String showAllItemsPrompt;

    /**
     * Wildcard use in advanced filters needs both a non-null hint and wildcard.enable. A null hint
     * forces it to false even when wildcard.enable is passed.
     */
    RepFieldType(String hintForCustomFilter, wrapping wordWrapAllowed, wildcard wildcardAllowed, Alignment alignment) {
        this.hintForCustomFilter = hintForCustomFilter;
        this.wordWrapAllowed = wordWrapAllowed;
        // Calls an instance method from the constructor. This is valid only because
        // hintForCustomFilter is assigned on the line before.
        this.advFiltersWildcardAllowed = isApplicableForCustomFilter()&& wildcardAllowed==wildcard.enable;
        this.showAllItemsPrompt = null;
        this.alignment = alignment;
    }

    /**
     * Delegates first and then overwrites the prompt that the base constructor set to null.
     * Swapping these steps would lose the prompt.
     */
    RepFieldType(String hintForCustomFilter, wrapping wordWrapAllowed, wildcard wildcardAllowed, String showAllItemsPrompt, Alignment alignment) {
        this(hintForCustomFilter, wordWrapAllowed, wildcardAllowed, alignment);
        this.showAllItemsPrompt = showAllItemsPrompt;
    }
    /**
     * The label is set after delegation, so this is the only path that gives display a non-null
     * value.
     */
    RepFieldType(String display, String hintForCustomFilter, wrapping wordWrapAllowed, wildcard wildcardAllowed, Alignment alignment) {
        this(hintForCustomFilter, wordWrapAllowed, wildcardAllowed, alignment);
        this.display = display;
    }

    public String getHintForCustomFilter() {
        return hintForCustomFilter;
    }

    public boolean isApplicableForCustomFilter() {
        return hintForCustomFilter!=null;
    }

    public boolean isWordWrapAllowed() {
        return wordWrapAllowed==wrapping.enable;
    }

    public boolean isAdvFiltersWildcardAllowed() {
        return advFiltersWildcardAllowed;
    }

    public String getShowAllItemsPrompt() {
        return showAllItemsPrompt;
    }

    public String getDisplay() {
        return display;
    }
    /**
     * Covers only the six campaign-name types. The campaign-type criteria constants are not
     * included.
     */
    public boolean isCampaignType(){
        return this==CAMPAIGN ||
                this==CAMPAIGN_AUTODIAL ||
                this==CAMPAIGN_AUTODIAL_INBOUND ||
                this==CAMPAIGN_AUTODIAL_OUTBOUND ||
                this==CAMPAIGN_INBOUND ||
                this==CAMPAIGN_OUTBOUND;
    }
    /**
     * CAMPAIGN_TYPE is included here, but the other campaign variants are not.
     */
    public boolean isNullValueApplicable() {
        return this==STRING ||
                this == AGENT ||
                this == DISPOSITION||
                this == TEXT_DISPOSITION ||
                this == CAMPAIGN ||
                this == SKILL ||
                this== CAMPAIGN_TYPE;
    }
    /**
     * Returns the lowercase constant name, for example "left", "right" or "center".
     */
    public String getAlignment() {
        return alignment.toString();
    }
}
