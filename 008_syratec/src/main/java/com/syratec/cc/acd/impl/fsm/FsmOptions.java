/*
 * Options for FsmContext; the only one makes same-state transitions run onExit and onEnter.
 */
package com.syratec.cc.acd.impl.fsm;

public enum FsmOptions
{
    EXEC_ENTER_AND_EXIT_ON_LOOPS
}
