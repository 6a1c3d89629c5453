package com.syratec.ws.constants;

/**
 * The web services of the platform. Each registers its host in the {@code ws_host} table under its
 * {@link #getType() type}, is deployed under the context root {@code /<prefix>-<ws version>} and is
 * found for a domain through the provider tables.
 */
public enum WsService {

    /**
     * Deployed under /restadmin-<ws version> and registered with ws_host.service_type 13. Changing
     * either moves where the service is found.
     */
    WS_R13_REST_ADMIN("REST Admin", "restadmin", 13, "RestAdmin");

    private final String name;
    private final String prefix;
    private final int type;
    private final String softwareName;

    WsService(String name, String prefix, int type, String softwareName) {
        this.name = name;
        this.prefix = prefix;
        this.type = type;
        this.softwareName = softwareName;
    }

    /** Name shown in the start banner and in the logs. */
    public String getName() {
        return name;
    }

    /** First part of the service's context root. */
    public String getPrefix() {
        return prefix;
    }

    /** Value of {@code ws_host.service_type} for this service. */
    public int getType() {
        return type;
    }

    /** Software name the service's host records and user launches carry. */
    public String getSoftwareName() {
        return softwareName;
    }
}
