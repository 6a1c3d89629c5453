package com.syratec.ws.admin.service;

/**
 * The roles a user can be given through the web services, with the name the server stores for
 * each.
 */
public enum UserRoleType {
    /**
     * The constant names differ from the stored names: Supervisor is stored as "DomainSupervisor".
     * Use getName(), not name().
     */
    DomainAdmin("DomainAdmin"),
    Agent("Agent"),
    Supervisor("DomainSupervisor"),
    Reporting("Reporting"),
    CrmManager("CrmManager");

    private final String name;

    UserRoleType(String name) {
        this.name = name;
    }

    /** The name of the role on the server. */
    public String getName() {
        return name;
    }
}
