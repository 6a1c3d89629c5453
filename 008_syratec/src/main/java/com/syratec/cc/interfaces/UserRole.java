/*
 * Lists the user roles, pairs each with its text name and looks a role up again from that text.
 */
package com.syratec.cc.interfaces;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

public enum UserRole {
    AGENT("Agent"),
    ADMIN("DomainAdmin"),
    SUPERVISOR("DomainSupervisor"),
    REPORTING("Reporting"),
    CRM_MANAGER("CrmManager");

    /** The text names of all roles, in declaration order: the roles the system keeps. */
    public static final List<String> ROLES = Collections.unmodifiableList(
            Arrays.stream(values()).map(UserRole::getTextName).collect(Collectors.toList()));

    private final String textName;

    private UserRole(final String textName) {
        this.textName = textName;
    }

    public String getTextName() {
        return textName;
    }

    /**
     * Exact, case-sensitive match on the text names, for example DomainAdmin gives ADMIN; any
     * other string returns null, and a null name throws NullPointerException because a switch on a
     * String dereferences it.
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
