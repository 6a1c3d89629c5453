/*
 * Holds an immutable snapshot of a domain's HA settings: id, backup data center flag,
 * participation, host role names and latest operation. The no-argument constructor builds an empty
 * config whose flag is unknown, so isBdcEnabled throws HaEmptyConfigException for it and callers
 * can tell a missing config from a disabled domain.
 */
package com.syratec.ha;

import com.syratec.ha.interfaces.HAOperationReadValue;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * domain configuration used for HA
 */
public class HaDomainConfig
{
    private final Long domainId;
    private final Boolean isBdcEnabled;
    private final HaParticipation haParticipation;
    private final Set<String> hostRoleNames;
    private final HAOperationReadValue latestOperation;

    public HaDomainConfig()
    {
        domainId = null;
        isBdcEnabled = null;
        haParticipation = HaParticipation.NONE;
        // Empty but not null, so callers can iterate the role names without a null check.
        hostRoleNames = Collections.unmodifiableSet(new HashSet<String>());
        latestOperation = null;
    }

    /**
     * @param domainId
     * @param isBdcEnabled
     * @param haParticipation
     * @param hostRoleNames
     * @param latestOperation
     */
    public HaDomainConfig(Long domainId, boolean isBdcEnabled, HaParticipation haParticipation,
            Collection<String> hostRoleNames, HAOperationReadValue latestOperation)
    {
        this.domainId = domainId;
        this.isBdcEnabled = isBdcEnabled;
        // A null participation is stored as NONE, so getHaParticipation never returns null.
        this.haParticipation = haParticipation == null ? HaParticipation.NONE : haParticipation;
        // Copies the names into a new set, so later changes to the caller's collection do not show
        // here; duplicates are merged.
        this.hostRoleNames = hostRoleNames == null ?
                Collections.unmodifiableSet(new HashSet<String>()) :
                Collections.unmodifiableSet(new HashSet<String>(hostRoleNames));
        this.latestOperation = latestOperation;
    }

    public Long getDomainId()
    {
        return domainId;
    }

    /**
     * Throws only for a config built by the no-argument constructor, because the other constructor
     * takes a primitive boolean.
     */
    public boolean isBdcEnabled()
            throws HaEmptyConfigException
    {
        if(isBdcEnabled == null) {
            throw new HaEmptyConfigException("Configuration is empty. Cannot tell if domain is HA-enabled.");
        } else {
            return isBdcEnabled;
        }
    }

    public HaParticipation getHaParticipation()
    {
        return haParticipation;
    }

    public Set<String> getHostRoleNames()
    {
        return hostRoleNames;
    }

    public HAOperationReadValue getLatestOperation()
    {
        return latestOperation;
    }

    @Override
    public String toString()
    {
        return "HaDomainConfig [domainId=" + domainId + ", isBdcEnabled=" + isBdcEnabled + ", haParticipation="
            + haParticipation + ", hostRoleNames=" + hostRoleNames + ", latestOperation=" + latestOperation + "]";
    }
}
