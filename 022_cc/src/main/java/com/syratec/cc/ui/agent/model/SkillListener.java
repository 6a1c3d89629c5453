package com.syratec.cc.ui.agent.model;

/** Told of the changes of the agent's skills. */
public interface SkillListener {

    void skillsChanged();

    void activeSkillsChanged();

    void skillsStatusChanged();

    void skillAdded(String name);
}
