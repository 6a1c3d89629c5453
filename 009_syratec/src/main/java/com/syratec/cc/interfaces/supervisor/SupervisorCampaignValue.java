package com.syratec.cc.interfaces.supervisor;

import com.syratec.cc.interfaces.PDListStateValue;
import com.syratec.cc.interfaces.SkillGroupValue;
import com.syratec.inf.interfaces.NamedIdObject;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Objects;

/**
 * A campaign as supervisors see it: id, name, flags, extension, the ids of its skills and dialing
 * lists, its lines per agent and its dialing priority and ratio.
 */
public class SupervisorCampaignValue implements NamedIdObject<Long>, Serializable {

    private static final long serialVersionUID = 1L;

    private final Long id;
    private String name;
    private final long flags;
    private final String extension;
    // skill and list ids, kept sorted for binary search
    private final long[] skills;
    private final long[] lists;
    private final double line2Agent;
    private final int dialingPriority;
    private final int dialingRatio;

    /**
     * The skills are taken as the ids of the skill groups' user groups, the lists as the dialing
     * list ids of the list states; null arrays and null entries are skipped.
     */
    public SupervisorCampaignValue(Long id, String name, long flags, String extension, SkillGroupValue[] skillGroups,
            PDListStateValue[] listStates, double line2Agent, int dialingPriority, int dialingRatio) {
        this.id = id;
        this.name = name;
        this.flags = flags;
        this.extension = extension;
        // Skill ids are the user group ids; entries with a null group or id are dropped. Example:
        // ids 7, 2, 7 give [2, 7]. The binary search needs the sorting, and with repeats removed,
        // equals ignores input order and duplicates.
        this.skills = skillGroups == null ? new long[0]
                : Arrays.stream(skillGroups)
                        .filter(s -> s != null && s.getUserGroup() != null && s.getUserGroup().getId() != null)
                        .mapToLong(s -> s.getUserGroup().getId()).sorted().distinct().toArray();
        // The same rule for list ids: null states and null ids are left out, and the rest are
        // sorted without repeats.
        this.lists = listStates == null ? new long[0]
                : Arrays.stream(listStates).filter(l -> l != null && l.getPDListId() != null)
                        .mapToLong(PDListStateValue::getPDListId).sorted().distinct().toArray();
        this.line2Agent = line2Agent;
        this.dialingPriority = dialingPriority;
        this.dialingRatio = dialingRatio;
    }

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    /**
     * Lets the client put a translated name in place.
     */
    public void setName(String name) {
        // The name is part of equals and hashCode, so changing it while the value is in a hash set
        // or is a map key loses it there.
        this.name = name;
    }

    public long getFlags() {
        return flags;
    }

    public String getExtension() {
        return extension;
    }

    /**
     * Ids of the campaign's skills, sorted; a copy.
     */
    public long[] getSkills() {
        // A copy, so callers can't unsort the array the binary search relies on.
        return skills.clone();
    }

    /**
     * A null id is never a skill of the campaign.
     */
    public boolean containsSkill(Long skillId) {
        // The id is unboxed only after the null check.
        return skillId != null && Arrays.binarySearch(skills, skillId) >= 0;
    }

    public boolean containsList(long listId) {
        return Arrays.binarySearch(lists, listId) >= 0;
    }

    public double getLine2Agent() {
        return line2Agent;
    }

    public int getDialingPriority() {
        return dialingPriority;
    }

    public int getDialingRatio() {
        return dialingRatio;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Uses instanceof, so a subclass instance can equal an instance of this class.
        if (!(o instanceof SupervisorCampaignValue)) {
            return false;
        }
        SupervisorCampaignValue that = (SupervisorCampaignValue) o;
        // Double.compare counts NaN as equal to NaN and 0.0 as unlike -0.0, which matches the
        // Double hash used below.
        return flags == that.flags && Double.compare(line2Agent, that.line2Agent) == 0
                && dialingPriority == that.dialingPriority && dialingRatio == that.dialingRatio
                && Objects.equals(id, that.id) && Objects.equals(name, that.name)
                && Objects.equals(extension, that.extension) && Arrays.equals(skills, that.skills)
                && Arrays.equals(lists, that.lists);
    }

    @Override
    public int hashCode() {
        int result = Objects.hash(id, name, flags, extension, line2Agent, dialingPriority, dialingRatio);
        result = 31 * result + Arrays.hashCode(skills);
        return 31 * result + Arrays.hashCode(lists);
    }

    @Override
    public String toString() {
        return "{id=" + id + " name=" + name + " flags=" + flags + " extension=" + extension + " skills="
                + Arrays.toString(skills) + " lists=" + Arrays.toString(lists) + '}';
    }
}
