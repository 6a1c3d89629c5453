package com.syratec.ivr.common.flowlogging;

/**
 * What happened while a module ran, as recorded in the call detail record of the IVR: each state
 * that occurred is one flag of the module's record.
 */
public enum ModuleExecutionState {
    /** The caller hung up while queued for an agent. */
    AbandonedInQueue,
    /** The caller heard the first prompt of the call. */
    FirstPrompt,
    /** The call was first put to a skill. */
    FirstSkill,
    /** The caller hung up. */
    Disconnected,
    /** A disposition was set. */
    Dispositioned,
    /** The caller was recorded. */
    Recording,
    /** The caller's input matched no choice. */
    NoMatch,
    /** The caller did not finish the input in the time allowed. */
    InputTimeout,
    /** The caller said or pressed nothing. */
    SilenceTimeout,
    /** The caller answered by voice. */
    SpeechInputs,
    /** The caller answered by keypad. */
    DtmfInputs,
    /** The input ended with a termination key. */
    Terminations,
}
