package com.syratec.cc.ui.agent.model;

/** Why the desktop itself (not the server) changed the agent's ready state. */
public enum StateUpdateSourceNonVcc {
    /** An uncompleted task (an accepted voicemail, a parked call) forces task completion. */
    TASK_COMPLETION,
    /** An offered interaction was not answered in time. */
    INTERACTION_NOT_ANSWERED
}
