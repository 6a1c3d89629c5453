/*
 * Holds two immutable voice readiness flags, one for processing calls and one for voicemails.
 * Lombok generates the constructor, getters, value equality and toString.
 */
package com.syratec.cc.interfaces.freedom;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@AllArgsConstructor
@Getter
@EqualsAndHashCode
@ToString
public final class AgentVoiceStateValue implements Serializable {
    private final boolean readyToProcessCalls;
    private final boolean readyForVMs;
}
