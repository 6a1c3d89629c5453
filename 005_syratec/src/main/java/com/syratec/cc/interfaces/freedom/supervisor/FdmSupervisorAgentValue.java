/*
 * Serializable value object holding an agent's identity, contact fields, profile membership, flags
 * and config, plus optional monitor and skill data. All fields are final and set once in the
 * constructor. Lombok generates the getters, toString, equals and hashCode over every field.
 */
package com.syratec.cc.interfaces.freedom.supervisor;

import com.syratec.cc.interfaces.MonitorType;
import com.syratec.inf.interfaces.SccUserConfigValue;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

/**
 * An agent as a freedom (web) supervisor sees it. The monitors (by supervisor id) and the skills
 * are null when they were not asked for.
 */
@Getter
@ToString
@EqualsAndHashCode
public class FdmSupervisorAgentValue implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Long id;
    private final String name;
    private final String firstName;
    private final String lastName;
    private final String fullName;
    private final String email;
    /** Whether the agent belongs to a user profile. */
    private final boolean hasUserProfile;
    /**
     * Kept as the array passed in, not a copy; Lombok's equals compares its elements.
     */
    private final long[] flags;
    private final SccUserConfigValue sccConfig;
    private final Map<Long, MonitorType> monitors;
    private final Collection<FdmSupervisorAgentSkillValue> skills;

    public FdmSupervisorAgentValue(Long id, String name, String firstName, String lastName, String fullName,
            String email, boolean hasUserProfile, long[] flags, SccUserConfigValue sccConfig,
            Map<Long, MonitorType> monitors, Collection<FdmSupervisorAgentSkillValue> skills) {
        this.id = id;
        this.name = name;
        this.firstName = firstName;
        this.lastName = lastName;
        this.fullName = fullName;
        this.email = email;
        this.hasUserProfile = hasUserProfile;
        this.flags = flags;
        this.sccConfig = sccConfig;
        // Copied into a new HashMap, so later changes to the caller's map do not show here; null
        // is kept so that absent data stays distinct from an empty map.
        this.monitors = monitors == null ? null : new HashMap<>(monitors);
        // Copied into an ArrayList under the same rule: a null argument stays null.
        this.skills = skills == null ? null : new ArrayList<>(skills);
    }
}
