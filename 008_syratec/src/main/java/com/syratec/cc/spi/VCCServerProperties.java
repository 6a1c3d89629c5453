package com.syratec.cc.spi;

/**
 * Addresses of the web applications and services the server hands to its clients, read once from
 * the system properties of the server (set per installation). An unset property gives an empty
 * address; no host is built in.
 */
public final class VCCServerProperties {

    /** Property of the address of the web agent application. */
    public static final String WEB_AGENT_URL_PROPERTY = "vcc.web.agent.url";
    /** Property of the address of the web supervisor application. */
    public static final String WEB_SUPERVISOR_URL_PROPERTY = "vcc.web.supervisor.url";
    /** Property of the address agents test their connectivity against. */
    public static final String CONNECTIVITY_CHECKER_URL_PROPERTY = "vcc.connectivity.checker.url";

    /** The web agent application; the tenant is added as a query parameter by the sessions. */
    public static final String WEB_AGENT_URL = read(WEB_AGENT_URL_PROPERTY);
    /** The web supervisor application; the tenant is added as a query parameter by the sessions. */
    public static final String WEB_SUPERVISOR_URL = read(WEB_SUPERVISOR_URL_PROPERTY);
    /** The connectivity test of the agent clients. */
    public static final String CONNECTIVITY_CHECKER_URL = read(CONNECTIVITY_CHECKER_URL_PROPERTY);

    /**
     * Holds constants only; no instances are made.
     */
    private VCCServerProperties() {
    }

    /**
     * Runs during class initialization, so a property set after the class is first used is never
     * seen.
     */
    private static String read(String name) {
        String value = System.getProperty(name);
        // An unset property gives an empty address, not null, and surrounding blanks are dropped,
        // so a value of only blanks is also empty.
        return value == null ? "" : value.trim();
    }
}
