package com.syratec.inf.domain;

import com.syratec.util.FieldAppender;

import java.io.Serializable;
import java.util.Collection;

/**
 * Domain redeployment info
 */
public final class DomainRedeployInfo implements Serializable {
    private final long domainId;
    private final long redeployedAt;
    /**
     * Must not be null: hasDumps and toString call methods on it directly.
     */
    private final Collection<DomainThreadDump> aliveAfterUndeployment;

    public DomainRedeployInfo(long domainId, long redeployedAt, Collection<DomainThreadDump> aliveAfterUndeployment) {
        super();
        this.domainId = domainId;
        this.redeployedAt = redeployedAt;
        this.aliveAfterUndeployment = aliveAfterUndeployment;
    }

    public long getDomainId() {
        return domainId;
    }

    public long getRedeployedAt() {
        return redeployedAt;
    }

    /**
     * Return contents of all threads that are alive after undeployment of the domain
     */
    public Collection<DomainThreadDump> getAliveAfterUndeployment() {
        return aliveAfterUndeployment;
    }

    /**
     * Return true if there are threads that are alive after undeployment of the domain
     */
    public boolean hasDumps() {
        // True when threads were still alive after the domain was undeployed.
        return !aliveAfterUndeployment.isEmpty();
    }

    @Override
    public String toString() {
        // Only the count of dumps is printed, keeping the string short even with large stacks.
        return new FieldAppender().append("domainId", domainId).append("redeployedAt", redeployedAt)
                .append("aliveAfterUndeployment", aliveAfterUndeployment.size()).toString();
    }
}
