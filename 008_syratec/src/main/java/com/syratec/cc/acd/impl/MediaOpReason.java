package com.syratec.cc.acd.impl;

/**
 * Final outcome handed to MediaOpListener.onCompleted.
 */
enum MediaOpReason {
    /**
     * Indicates media operation was a success
     */
    NORMAL,
    /**
     * Indicates digit detection operation detected digit termination
     */
    DIGIT,
    /**
     * Current operations stopped
     */
    STOPPED,
    /**
     * Indicates any reason of MO failure, detailed reason should be written in log
     */
    FAILED,
    /**
     * Indicates call destruction or explicit stop channel command
     */
    INTERRUPTED
}
