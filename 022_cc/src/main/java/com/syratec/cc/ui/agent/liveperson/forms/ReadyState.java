/*
 * Three agent states with no attached values, so they are told apart by identity or name only.
 */
package com.syratec.cc.ui.agent.liveperson.forms;

public enum ReadyState {
    READY,
    NOT_READY,
    ON_CALL;
}
