package com.syratec.cc.ui.agent.model;

/** A skill listener that does nothing; subclasses handle what they need. */
public class SkillListenerAdapter implements SkillListener {

    /**
     * Every method is empty; a subclass overrides only what it reacts to.
     */
    public void skillsInitialized() {
    }

    public void skillsChanged() {
    }

    public void activeSkillsChanged() {
    }

    public void skillsStatusChanged() {
    }

    public void skillAdded(String name) {
    }
}
