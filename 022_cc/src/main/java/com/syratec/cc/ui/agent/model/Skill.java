package com.syratec.cc.ui.agent.model;

/** A skill of the agent, with its message of the day. */
public interface Skill {

    Long getId();

    String getName();

    String getMotd();
}
