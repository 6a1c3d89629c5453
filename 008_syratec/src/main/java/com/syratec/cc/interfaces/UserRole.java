package com.syratec.cc.interfaces;

/**
 * Each role's textName is its external string form, read back by fromTextName.
 */
public enum UserRole {
    AGENT("Agent"),
    ADMIN("DomainAdmin"),
    SUPERVISOR("DomainSupervisor"),
    REPORTING("Reporting"),
    CRM_MANAGER("CrmManager");

    private final String textName;

    private UserRole(final String textName) {
        this.textName = textName;
    }

    public String getTextName() {
        return textName;
    }

    /**
     * Returns null for any unknown name; a null name throws, since switch on a String dereferences
     * it.
     */
    public static UserRole fromTextName(final String name) {
        switch (name) {
            case "Agent":
                return AGENT;
            case "DomainAdmin":
                return ADMIN;
            case "DomainSupervisor":
                return SUPERVISOR;
            case "Reporting":
                return REPORTING;
            case "CrmManager":
                return CRM_MANAGER;
            default:
                return null;
        }
    }
}
