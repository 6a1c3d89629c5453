package com.syratec.cc.ui.agent.model;

/** Told of the agent's skills: the first load, changes, which are active, their status. */
public interface SkillListener {

    /** The agent's skills are known for the first time in the session. */
    void skillsInitialized();

    void skillsChanged();

    void activeSkillsChanged();

    void skillsStatusChanged();

    /**
     * Sent only for skills that come after the agent already had some, never on the first load.
     */
    void skillAdded(String name);
}
