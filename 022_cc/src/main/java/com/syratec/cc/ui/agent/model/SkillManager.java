package com.syratec.cc.ui.agent.model;

import com.syratec.cc.interfaces.agent.AgentUserGroupValue;
import com.syratec.cc.objects.ObjectStorageChangeEvent;
import com.syratec.cc.objects.ObjectStorageChangeListener;
import com.syratec.cc.ui.Persistency;
import com.syratec.cc.ui.agent.model.command.BaseRequestCommand;
import com.syratec.cc.ui.agent.model.command.ErrorCause;
import com.syratec.inf.interfaces.BriefSkillGroupSnapshotValue;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.prefs.Preferences;

/**
 * The skills of the agent (the skills of the domain the agent is a member of), which of them are
 * active, which were active last time, and the status of the skills' queues.
 */
public class SkillManager extends BaseManager<SkillListener, ErrorListener> {

    private static final String LAST_ACTIVE_SKILLS = "last_active_skills";

    private final Preferences prefs = Persistency.userNodeForClass(SkillManager.class);
    private volatile Map<Long, Skill> skills = Collections.emptyMap();
    private volatile Collection<Long> activeSkills = Collections.emptyList();
    private volatile List<BriefSkillGroupSnapshotValue> skillsStatus = Collections.emptyList();
    /**
     * Set in startWork. Cache changes that come before it do not update the skills.
     */
    private boolean initialized;

    SkillManager(AgentConnection connection) {
        super(connection, SkillManager.class.getName(), SkillListener.class, ErrorListener.class);
        getConnection().getObjectsCache().getSkills().addChangeListener(new ObjectStorageChangeListener<AgentUserGroupValue>() {
            public void onObjectStorageChanged(ObjectStorageChangeEvent<AgentUserGroupValue> event) {
                if (initialized) {
                    updateSkills();
                }
            }
        });
    }

    private long userId() {
        return getConnection().getPersonalInfo().getUserId();
    }

    /** Takes the skills of the domain the agent is a member of; new ones are told by name. */
    private void updateSkills() {
        Map<Long, Skill> mine = new LinkedHashMap<Long, Skill>();
        for (AgentUserGroupValue value : getConnection().getObjectsCache().getSkills().getValues()) {
            // Only groups the agent is a member of count, kept in the cache's order.
            if (value.hasUser(userId())) {
                mine.put(value.getId(), new Skill(value.getId(), value.getName(), value.getMotD()));
            }
        }
        Map<Long, Skill> old = skills;
        // The map is replaced whole and never changed in place, so readers see either the old set
        // or the new one.
        skills = mine;
        for (Map.Entry<Long, Skill> skill : mine.entrySet()) {
            // No skillAdded is sent while the old map was empty, so the first load, or an agent
            // who had no skills, names nothing.
            if (!old.isEmpty() && !old.containsKey(skill.getKey())) {
                notifier().skillAdded(skill.getValue().getName());
            }
        }
        notifier().skillsChanged();
    }

    @Override
    void startWork() {
        initialized = true;
        updateSkills();
        notifier().skillsInitialized();
    }

    public Collection<Skill> getSkills() {
        return new ArrayList<Skill>(skills.values());
    }

    public boolean hasSkill(Long skillId) {
        return skills.containsKey(skillId);
    }

    public Collection<Long> getActiveSkills() {
        return activeSkills;
    }

    /** The skills that were active when the agent chose them last time (among the agent's skills). */
    public Collection<Long> getLastActiveSkills() {
        Set<Long> result = new HashSet<Long>();
        // Stored as ids joined by commas, such as "3,7,12". Blanks and skills the agent no longer
        // has are dropped, and ids that cannot be parsed are logged.
        for (String id : prefs.get(LAST_ACTIVE_SKILLS, "").split(",")) {
            if (id.trim().length() > 0) {
                try {
                    Long skillId = Long.valueOf(id.trim());
                    if (skills.containsKey(skillId)) {
                        result.add(skillId);
                    }
                } catch (NumberFormatException e) {
                    log.warn("bad skill id in the preferences: " + id);
                }
            }
        }
        return result;
    }

    /**
     * Makes the skills the active ones on the server; a choice of the agent (one who may manage
     * the skills) is kept for the next time.
     */
    public void setActiveSkills(final Collection<Long> skillIds, final boolean chosen) {
        execute(new BaseRequestCommand<Collection<Long>>(log, "setActiveSkills", null) {
            @Override
            protected Collection<Long> doProcess() {
                try {
                    Collection<Long> result = getAgentSession().setActiveSkills(new ArrayList<Long>(skillIds));
                    // The server's answer wins; a null answer keeps the requested ids.
                    activeSkills = result == null ? new ArrayList<Long>(skillIds) : new ArrayList<Long>(result);
                    // The requested ids are saved, not the server's answer: [3, 7] is stored as
                    // "3,7".
                    if (chosen) {
                        StringBuilder ids = new StringBuilder();
                        for (Long id : skillIds) {
                            ids.append(ids.length() == 0 ? "" : ",").append(id);
                        }
                        prefs.put(LAST_ACTIVE_SKILLS, ids.toString());
                    }
                    notifier().activeSkillsChanged();
                    return activeSkills;
                } catch (Exception e) {
                    failed(ErrorCause.REMOTE, e);
                    return null;
                }
            }
        });
    }

    /** The status of the queues of the agent's skills. */
    public List<BriefSkillGroupSnapshotValue> getSkillsStatus() {
        List<BriefSkillGroupSnapshotValue> result = new ArrayList<BriefSkillGroupSnapshotValue>();
        for (BriefSkillGroupSnapshotValue value : skillsStatus) {
            // Entries of skills the agent does not have are filtered on each read, so a change of
            // skills needs no new snapshot.
            if (skills.containsKey(value.getId())) {
                result.add(value);
            }
        }
        return result;
    }

    void setSkillsStatus(List<BriefSkillGroupSnapshotValue> snapshot) {
        // The snapshot is copied, so later changes to the caller's list do not reach readers.
        skillsStatus = snapshot == null ? Collections.<BriefSkillGroupSnapshotValue>emptyList()
                : new ArrayList<BriefSkillGroupSnapshotValue>(snapshot);
        notifier().skillsStatusChanged();
    }

    @Override
    void postReconnect(com.syratec.cc.ui.login.LoginType loginType) {
        // A new session in the ACD has no active skills: the ones of the agent are set again.
        if (getConnection().isVirginACDSession() && !activeSkills.isEmpty()) {
            // chosen is false, so restoring the skills does not overwrite the saved choice.
            setActiveSkills(activeSkills, false);
        }
    }
}
