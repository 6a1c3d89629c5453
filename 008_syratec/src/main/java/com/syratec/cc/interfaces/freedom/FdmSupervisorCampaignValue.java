/*
 * Builds an immutable supervisor view of a campaign. Skill groups are reduced to their user-group
 * ids, and list states are reduced to the ids of lists that are actively dialed. A second
 * constructor combines an existing value with a fresh campaign state. It keeps the static settings
 * and the derived skill and list ids, and takes name, flags, state, state start time, mode and
 * profile id from the state value.
 */
package com.syratec.cc.interfaces.freedom;

import com.syratec.cc.interfaces.CampaignStateValue;
import com.syratec.cc.interfaces.PDListStateValue;
import com.syratec.cc.interfaces.SkillGroupValue;
import com.syratec.cc.interfaces.UserGroupValue;
import com.syratec.inf.interfaces.NamedIdObject;

import java.util.Collection;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import lombok.ToString;

@ToString
public class FdmSupervisorCampaignValue implements NamedIdObject<Long> {

    private final long id;
    private final String name;
    private final long flags;
    private final int state;
    private final String extension;
    private final Collection<Long> skills;
    private final Collection<Long> lists;
    private final double line2Agent;
    private final int priority;
    private final int ratio;
    private final Long stateSince;
    private final int mode;
    private final Long profileId;

    /**
     * Drops skill groups with no user group or no user-group id. The converter below depends on
     * this filter running first, since it dereferences the user group without a check.
     */
    private static final Predicate<SkillGroupValue> SKILL_FILTER = s -> {
        UserGroupValue userGroup = s.getUserGroup();
        return userGroup != null && userGroup.getId() != null;
    };

    private static final Function<SkillGroupValue,Long> SKILL_CONVERTER = s -> {
        UserGroupValue userGroup = s.getUserGroup();
        return userGroup.getId();
    };

    public FdmSupervisorCampaignValue(long id, String name, long flags, int state, String extension, Collection<SkillGroupValue> skillGroups, Collection<PDListStateValue> listStates, double line2Agent, int priority, int ratio, Long stateSince, int mode, Long profileId) {
        this.id = id;
        this.name = name;
        this.flags = flags;
        this.state = state;
        this.extension = extension;
        // skillGroups and listStates must not be null, because stream() is called on them
        // directly.
        this.skills = skillGroups.stream().filter(SKILL_FILTER).map(SKILL_CONVERTER).collect(Collectors.toList());
        // Only lists with a dialing priority above zero are kept. For example, states with
        // priorities 0 and 3 leave only the second list's id.
        this.lists = listStates.stream().filter(l -> l.getDialingPriority()>0).map(l -> l.getPDListId()).collect(Collectors.toList());
        this.line2Agent = line2Agent;
        this.priority = priority;
        this.ratio = ratio;
        this.stateSince = stateSince;
        this.mode = mode;
        this.profileId = profileId;
    }

    /**
     * The skills and lists collections are assigned by reference, so both objects hold the same
     * collection instances.
     */
    public FdmSupervisorCampaignValue(FdmSupervisorCampaignValue fdmVal, CampaignStateValue csv) {
        id = fdmVal.id;
        name = csv.getCampaignName();
        flags = csv.getFlags();
        state = csv.getState();
        extension = fdmVal.extension;
        skills = fdmVal.skills;
        lists = fdmVal.lists;
        line2Agent = fdmVal.line2Agent;
        priority = fdmVal.priority;
        ratio = fdmVal.ratio;
        // stateSince comes from the time of the campaign state's start value rather than from the
        // earlier value.
        stateSince = csv.getStateStart().getTime();
        mode = csv.getMode();
        profileId = csv.getProfileId();
    }

    @Override
    public Long getId() {
        return this.id;
    }

    @Override
    public String getName() {
        return name;
    }

    public long getFlags() {
        return flags;
    }

    public int getState() {
        return state;
    }

    public String getExtension() {
        return extension;
    }

    public Collection<Long> getSkills() {
        return skills;
    }

    public Collection<Long> getLists() {
        return lists;
    }

    public double getLine2Agent() {
        return line2Agent;
    }

    public int getPriority() {
        return priority;
    }

    public int getRatio() {
        return ratio;
    }

    public Long getStateSince() {
        return stateSince;
    }

    public int getMode() {
        return mode;
    }

    public Long getProfileId() {
        return profileId;
    }
}
