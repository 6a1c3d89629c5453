package com.syratec.cc.ui.agent.model;

/** A skill of the agent, with its message of the day (null for none). */
public class Skill {

    private final Long id;
    private final String name;
    private final String motd;

    public Skill(Long id, String name, String motd) {
        this.id = id;
        this.name = name;
        this.motd = motd;
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getMotd() {
        return motd;
    }

    @Override
    public String toString() {
        // Lists show a skill by its name; a null name gives null.
        return name;
    }
}
