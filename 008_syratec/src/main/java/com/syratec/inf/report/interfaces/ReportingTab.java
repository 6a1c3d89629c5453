package com.syratec.inf.report.interfaces;

/**
 * Enum represents tabs on repositories portal homepage
 */
public enum ReportingTab {
    /**
     * Order of constants matters if ordinal() is stored or compared anywhere; add new tabs at the
     * end.
     */
    STANDARD_REPORTS,
    CUSTOM_REPORTS,
    SCHEDULED_REPORTS,
    RECENT_REPORTS,
    SYSTEM_NOTICES_REPORTS,
    RELEASE7_REPORTS,
    CANNED_REPORTS,
    SOCIAL_REPORTS
}
