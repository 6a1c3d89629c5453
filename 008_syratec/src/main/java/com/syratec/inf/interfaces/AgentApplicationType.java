package com.syratec.inf.interfaces;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

/**
 * The application a user works in. The id is what logins and agent state records carry.
 */
public enum AgentApplicationType {
    /**
     * NONE is what findById returns for a null or unknown id, so a lookup never yields null; its
     * title is empty.
     */
    NONE(0, ""),
    JAVA_AGENT(1, "Java Agent"),
    AGENT_PLUS(2, "Agent Plus"),
    SALESFORCE_ADAPTER(3, "Salesforce"),
    SALESFORCE_PLUS(4, "Salesforce Plus"),
    SVISOR_PLUS(5, "Supervisor Plus"),
    SVISOR_MOBILE(6, "Mobile Supervisor"),
    ADT_PLUS(7, "ADT Plus"),
    NETSUITE_PLUS(8, "NetSuite Plus"),
    ORACLESC_PLUS(9, "Oracle Service Cloud Plus"),
    MSDYNAMICS_PLUS(10, "MS Dynamics Plus"),
    ZENDESK_PLUS(11, "Zendesk Plus"),
    SERVICENOW_PLUS(12, "ServiceNow Plus"),
    AGENT_3PARTY_PLUS(13, "Third Party Agent Plus");

    /** The Salesforce applications; they share one license limit. */
    public static final Set<AgentApplicationType> SALESFORCE = Collections.unmodifiableSet(EnumSet.of(
        SALESFORCE_ADAPTER, SALESFORCE_PLUS));

    /** The agent applications embedded in a CRM. */
    public static final Set<AgentApplicationType> CRM_INTEGRATIONS = Collections.unmodifiableSet(EnumSet.of(
        SALESFORCE_PLUS, ADT_PLUS, NETSUITE_PLUS, ORACLESC_PLUS, MSDYNAMICS_PLUS, ZENDESK_PLUS, SERVICENOW_PLUS,
        AGENT_3PARTY_PLUS));

    private final long id;
    private final String title;

    private AgentApplicationType(long id, String title) {
        this.id = id;
        this.title = title;
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    /**
     * The type of the id; NONE for an unknown id or null.
     */
    public static AgentApplicationType findById(Long id) {
        return id == null ? NONE : findById(id.longValue());
    }

    public static AgentApplicationType findById(long id) {
        // Ids must stay unique: the first constant with a matching id wins.
        for (AgentApplicationType type : values()) {
            if (type.id == id) {
                return type;
            }
        }
        return NONE;
    }
}
