/*
 * Serializable value object carrying a user's identity, contact fields, profile membership, flags,
 * social contact center config, role names and skill levels. All fields are final and set once in
 * the constructor. Lombok generates the getters, toString, equals and hashCode over every field.
 * The generated getId and getName fulfil NamedIdObject.
 */
package com.syratec.cc.interfaces.freedom;

import com.syratec.inf.interfaces.NamedIdObject;
import com.syratec.inf.interfaces.SccUserConfigValue;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

/**
 * A user of the domain as freedom (web) supervisors see it: names, extension, flags, social
 * contact center settings, roles and skill levels.
 */
@Getter
@ToString
@EqualsAndHashCode
public class FdmSupervisorUserValue implements NamedIdObject<Long>, Serializable {

    private static final long serialVersionUID = 1L;

    private final Long id;
    private final String name;
    private final String firstName;
    private final String lastName;
    private final String fullName;
    private final String email;
    private final String extension;
    /** Whether the user belongs to a user profile. */
    private final boolean hasUserProfile;
    /**
     * Kept as the array passed in, not a copy; Lombok's equals and hashCode compare its elements
     * rather than the array reference.
     */
    private final long[] flags;
    private final SccUserConfigValue sccConfig;
    /** Names of the user's roles. */
    private final Collection<String> roles;
    private final Collection<SkillLevelValue> skillLevels;

    public FdmSupervisorUserValue(Long id, String name, String firstName, String lastName, String fullName,
            String email, String extension, boolean hasUserProfile, long[] flags, SccUserConfigValue sccConfig,
            Collection<String> roles, Collection<SkillLevelValue> skillLevels) {
        this.id = id;
        this.name = name;
        this.firstName = firstName;
        this.lastName = lastName;
        this.fullName = fullName;
        this.email = email;
        this.extension = extension;
        this.hasUserProfile = hasUserProfile;
        this.flags = flags;
        this.sccConfig = sccConfig;
        // Copied into a new ArrayList so later changes to the caller's collection do not reach
        // this value; null stays null rather than becoming empty.
        this.roles = roles == null ? null : new ArrayList<>(roles);
        // Same copy rule as roles: a null argument is kept as null.
        this.skillLevels = skillLevels == null ? null : new ArrayList<>(skillLevels);
    }
}
