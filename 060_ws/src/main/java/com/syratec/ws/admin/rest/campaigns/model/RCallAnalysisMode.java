package com.syratec.ws.admin.rest.campaigns.model;

/**
 * What an outbound campaign detects on answered calls: nothing, fax machines, or fax and answering
 * machines (bit 16 of the campaign flags and the analyze level).
 */
public enum RCallAnalysisMode {
    /**
     * Each mode after the first detects more: fax, then fax and answering machines.
     */
    NO_ANALYSIS,
    FAX_ONLY,
    FAX_AND_ANSWERING_MACHINE
}
