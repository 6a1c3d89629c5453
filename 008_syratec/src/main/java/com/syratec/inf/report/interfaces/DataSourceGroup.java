/*
 * Enumerates the groups a report data source can belong to, each with a fixed display label from
 * getDisplay; AGENT and AGENTS are separate constants with different labels.
 */
package com.syratec.inf.report.interfaces;

public enum DataSourceGroup {
    CALL("CALL DETAILS"),
    ACD("ACD QUEUE"),
    AGENT("AGENTS"),
    CAMPAIGN("CAMPAIGNS"),
    IVR("IVR"),
    LIST("LIST"),
    CRM("CRM"),
    DNC("DO NO CALL"),
    WORKSHEET("WORKSHEET"),
    CONTACT("CONTACT"),
    SOCIAL("SOCIAL"),
    VIVR("VISUAL IVR"),
    DNIS("DNIS"),
    AGENTS("AGENTS INFORMATION"),
    RECORDING("RECORDINGS"),
    NOTICES("SYSTEM NOTICES");

    private String display;

    public String getDisplay() {
        return display;
    }

    private DataSourceGroup(String display) {
        this.display = display;
    }
}
