/*
 * Tracks whether the MRCP queue is idle, being drained, or waiting on a submitted task, with every
 * transition made under one lock. schedule() moves IDLE to SCHEDULING, activate() moves SCHEDULING
 * to ACTIVE, completeAction() moves ACTIVE to IDLE, and idleSchedule() moves SCHEDULING back to
 * IDLE.
 */
package com.syratec.tts.channel.mrcp;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class OperationScheduleState {

    private Lock lock = new ReentrantLock();
    private OperationState state = OperationState.IDLE;
    /**
     * Set when schedule() is called while another thread is in SCHEDULING; if an operation is
     * queued just after the draining thread found the queue empty, this flag makes idleSchedule
     * return false once, and the draining thread polls again.
     */
    private boolean hadScheduleRequests = false;

    public boolean activate() {
        lock.lock();
        try {
            if (state != OperationState.SCHEDULING) {
                return false;
            }
            state = OperationState.ACTIVE;
            return true;
        } finally {
            lock.unlock();
        }
    }

    public boolean schedule() {
        lock.lock();
        try {
            if (state == OperationState.IDLE) {
                state = OperationState.SCHEDULING;
                return true;
            } else if (state == OperationState.SCHEDULING) {
                // if we have partial scheduling the engine, we should mark that we have
                // at least one more request to schedule to prevent moving scheduler into
                // idle state
                hadScheduleRequests = true;
            }
            return false;
        } finally {
            lock.unlock();
        }
    }

    public boolean idleSchedule() {
        lock.lock();
        try {
            if (state != OperationState.SCHEDULING) {
                return false;
            }

            // The flag is cleared as it is read, so any number of requests that arrived in the
            // meantime lead to just one extra pass.
            boolean hadSchedules = hadScheduleRequests;
            hadScheduleRequests = false;

            if (hadSchedules) {
                return false;
            }

            state = OperationState.IDLE;
            return true;
        } finally {
            lock.unlock();
        }
    }

    public void completeAction() {
        lock.lock();
        try {
            if (state == OperationState.ACTIVE) {
                state = OperationState.IDLE;
            }
        } finally {
            lock.unlock();
        }
    }

    public OperationState getState() {
        return state;
    }

    public enum OperationState {
        IDLE,
        SCHEDULING,
        ACTIVE
    }
}
