/*
 * Serializable per-user statistics value keyed by a numeric id, carrying an agent-role flag, a set
 * of skill ids and a user config object. Equality, hashing and toString come from Lombok.
 */
package com.syratec.cc.interfaces.freedom.statistics;

import com.syratec.inf.interfaces.IdObject;
import com.syratec.inf.interfaces.SccUserConfigValue;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

import java.io.Serializable;
import java.util.Set;

/**
 * Lombok reads the fields directly, and equality covers every field, so two values that differ
 * only in skills are unequal.
 */
@EqualsAndHashCode(doNotUseGetters = true)
@ToString
public class FdmStatisticsUserValue implements Serializable, IdObject<Long> {

    private static final long serialVersionUID = 1L;

    private final long id;

    private final boolean hasAgentRole;

    @Getter
    private Set<Long> skills;

    @Getter
    private final SccUserConfigValue sccConfig;

    public FdmStatisticsUserValue(long id, boolean hasAgentRole, Set<Long> skills, SccUserConfigValue sccConfig) {
        this.id = id;
        this.hasAgentRole = hasAgentRole;
        this.skills = skills;
        this.sccConfig = sccConfig;
    }

    /**
     * Boxes the primitive id to satisfy IdObject<Long>, so the result is never null.
     */
    @Override
    public Long getId() {
        return id;
    }

    /**
     * Written by hand because Lombok generates no getter for this field.
     */
    public boolean hasAgentRole() {
        return hasAgentRole;
    }
}
