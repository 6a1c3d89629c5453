/*
 * Enumerates tenant feature flags, each with a numeric id, a display name and a search name.
 * Constants built with two arguments derive their search name from the display name, and isOf
 * tests a raw id against a constant.
 */
package com.syratec.inf.acct.interfaces;

public enum TenantFeature {

    EXTERNAL_ROUTING(101, "External Routing", "Flag - External Routing"),

    REAL_TIME_ACD_EVENTS(102, "Real time ACD events"),
    VERINT_CALL_RECORDING(14, "Call Recording", "Flag - Verint - Call Recording"),
    VERINT_SCREEN_RECORDING(56, "Screen Recording", "Flag - Verint - Screen Recording"),
    VERINT_QUALITY_MONITORING(113, "Call Recording Quality Management", "Flag - Verint - Call Recording Quality Management"),
    VERINT_ANALYTICS_DRIVEN_QUALITY(114, "Analytics Driven Quality", "Flag - Verint - Analytics Driven Quality"),
    VERINT_SPEECH_ANALYTICS(115, "Speech Analytics", "Flag - Verint - Speech Analytics"),
    VERINT_WORKFORCE_MANAGEMENT(53, "Workforce Management (WFM) for Voice", "Flag - Verint - Workforce Management (WFM) for Voice"),
    VERINT_PERFORMANCE_MANAGEMENT(117, "Performance Management (PM) for Voice", "Flag - Verint - Performance Management (PM) for Voice"),
    VERINT_ADVANCED_DESKTOP_ANALYTICS(118, "Advanced Desktop Analytics", "Flag - Verint - Advanced Desktop Analytics"),
    CONTACT_CENTER_AI(119, "Contact Center AI", "Flag - Contact Center AI"),
    ENHANCED_RECORDINGS_EXPORT(120, "Enhanced Recordings Export", "Flag - Enhanced Recordings Export"),
    THIRD_PARTY_CONTINUE_RECORDING(121, "Transfer to Third Party Recording"),
    FORCE_RESP_UX_PLUS_INT(122, "Force Responsive UX for Plus Integrations"),
    KEEP_RECORDINGS_IN_REGION(123, "Keep recordings in region"),
    ADVANCED_CONNECTORS(124, "Advanced Connectors"),
    CHAT_BOT(125, "Chat Bot"),
    VERINT_TEXT_RECORDING(126, "Text Recording", "Flag - Verint - Text Recording"),
    VERINT_WORKFORCE_MANAGEMENT_MULTICHANNEL(127, "Workforce Management (WFM) for Multichannel", "Flag - Verint - Workforce Management (WFM) for Multichannel"),
    VERINT_PERFORMANCE_MANAGEMENT_MULTICHANNEL(128, "Performance Management (PM) for Multichannel", "Flag - Verint - Performance Management (PM) for Multichannel"),
    VERINT_TEXT_RECORDING_QUALITY_MONITORING(129, "Text Recording Quality Management", "Flag - Verint - Text Recording Quality Management"),
    NEXT_ACD(130, "Next ACD"),
    ENCRYPTED_VCC(131, "Encrypted VCC");


    /**
     * Ids are distinct across all constants but do not follow declaration order (14 and 56 sit
     * among values above 100), so ordinal() cannot replace them and isOf matches at most one
     * constant.
     */
    private final long id;
    private final String uiName;
    private final String searchName;

    /**
     * Derives the search name by putting "Flag - " before the display name; for CHAT_BOT(125,
     * "Chat Bot") it yields "Flag - Chat Bot".
     */
    TenantFeature(long id, String uiName) {
        this.id = id;
        this.uiName = uiName;
        searchName = "Flag - " + uiName;
    }

    /**
     * Keeps the search name as given. Every three-argument constant here passes a string that
     * already begins with "Flag - ", sometimes with an extra segment between that prefix and the
     * display name.
     */
    TenantFeature(long id, String uiName, String searchName) {
        this.id = id;
        this.uiName = uiName;
        this.searchName = searchName;
    }

    public long getId() {
        return id;
    }

    public String getUiName() {
        return uiName;
    }

    public String getSearchName() {
        return searchName;
    }

    /**
     * Compares by numeric id only, e.g. CHAT_BOT.isOf(125) is true and CHAT_BOT.isOf(101) is
     * false.
     */
    public boolean isOf(long id) {
        return this.id == id;
    }

}
