/*
 * Serializable per-user record of id, agent-role flag, skill ids and SCC configuration, read
 * through plain getters; Lombok derives equals and hashCode from all four fields.
 */
package com.syratec.cc.interfaces.freedom.statistics;

import com.syratec.inf.interfaces.IdObject;
import com.syratec.inf.interfaces.SccUserConfigValue;

import java.io.Serializable;
import java.util.Set;

import lombok.EqualsAndHashCode;
import lombok.ToString;

@EqualsAndHashCode
@ToString
public class FdmStatisticsUserValue implements Serializable, IdObject<Long> {

    private static final long serialVersionUID = 1L;

    private final long id;
    private final boolean hasAgentRole;
    /**
     * Not final, yet no method here reassigns it; it still takes part in equals and hashCode.
     */
    private Set<Long> skills;
    private final SccUserConfigValue sccConfig;

    public FdmStatisticsUserValue(long id, boolean hasAgentRole, Set<Long> skills, SccUserConfigValue sccConfig) {
        this.id = id;
        this.hasAgentRole = hasAgentRole;
        this.skills = skills;
        this.sccConfig = sccConfig;
    }

    @Override
    public Long getId() {
        return id;
    }

    public boolean hasAgentRole() {
        return hasAgentRole;
    }

    /**
     * Returns the stored set itself, not a copy.
     */
    public Set<Long> getSkills() {
        return skills;
    }

    public SccUserConfigValue getSccConfig() {
        return sccConfig;
    }

}
