package com.syratec.cc.interfaces;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

/**
 * Settings the agent client reads at start: the agent's and the domain's locale, the locales
 * of the domain and whether agent state changes may wait for the end of the current call.
 */
public class AgentSettings implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Long userLocaleId;
    private final Long domainLocaleId;
    private final Set<LocaleValue> availableLocales;
    private final boolean gracefulAgentStateTransitionEnabled;

    public AgentSettings(Long userLocaleId, Long domainLocaleId, Set<LocaleValue> availableLocales,
            boolean gracefulAgentStateTransitionEnabled) {
        this.userLocaleId = userLocaleId;
        this.domainLocaleId = domainLocaleId;
        // A null set becomes empty. The set is copied, so later changes by the caller don't reach
        // these settings.
        this.availableLocales = availableLocales == null ? new HashSet<LocaleValue>()
                : new HashSet<LocaleValue>(availableLocales);
        this.gracefulAgentStateTransitionEnabled = gracefulAgentStateTransitionEnabled;
    }

    /**
     * The locale the agent chose; null for the domain's.
     */
    public Long getUserLocaleId() {
        return userLocaleId;
    }

    public Long getDomainLocaleId() {
        return domainLocaleId;
    }

    public Set<LocaleValue> getAvailableLocales() {
        // Returns a copy; changing it leaves the settings as they were.
        return new HashSet<LocaleValue>(availableLocales);
    }

    public boolean isGracefulAgentStateTransitionEnabled() {
        return gracefulAgentStateTransitionEnabled;
    }

    @Override
    public String toString() {
        return "{userLocaleId=" + userLocaleId + " domainLocaleId=" + domainLocaleId + " locales="
                + availableLocales + " gracefulAgentStateTransition=" + gracefulAgentStateTransitionEnabled + '}';
    }
}
