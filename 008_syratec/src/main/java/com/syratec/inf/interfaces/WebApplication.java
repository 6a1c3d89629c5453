package com.syratec.inf.interfaces;

import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;

/**
 * The web applications whose look a domain may customize (its own script and style sheet). The
 * id is what the customization rows hold.
 */
public enum WebApplication {
    /**
     * The ids are what the customization rows hold, so an id must not change once rows use it.
     */
    ADT(1),
    SALESFORCE(2),
    NETSUITE(3),
    MSDYNAMICS(4),
    ZENDESK(5),
    SERVICENOW(6),
    RIGHTNOW(7),
    PLUS_AGENT(8),
    PLUS_SUPERVISOR(9);

    private final int id;

    private WebApplication(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    /**
     * The agent applications that can be customized; the supervisor application has its own
     * settings.
     */
    public static Collection<WebApplication> getCustomizibleItems() {
        // EnumSet.range follows declaration order: ADT through PLUS_AGENT, which is every value
        // but PLUS_SUPERVISOR.
        return Collections.unmodifiableSet(EnumSet.range(ADT, PLUS_AGENT));
    }
}
