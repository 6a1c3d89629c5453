/*
 * Event kinds the agent session uses to create or assign event sounds.
 */
package com.syratec.cc.interfaces;

public enum AgentEventSoundType {
    INCOMING_CALL,
    INCOMING_VM,
    REMINDER
}
