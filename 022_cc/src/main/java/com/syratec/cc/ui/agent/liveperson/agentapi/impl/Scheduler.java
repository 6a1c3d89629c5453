/*
 * Package-private hook for running a task after a delay; the interface does not fix the delay's
 * unit.
 */
package com.syratec.cc.ui.agent.liveperson.agentapi.impl;

interface Scheduler {
    void schedule(Runnable task, long delay);
}
