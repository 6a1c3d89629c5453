/*
 * Tracks a queue's NORMAL, SLEEP, ERROR or DESTROYED state and forwards changes to a
 * QueueStateOwner, passing the wrapped QueueState as the source. The owner's onChanged runs only
 * when the state actually changes, or when the wake time changes while sleeping. ERROR cannot be
 * left through onSleeping or onNormal. Any state call after destruction fails an assertion.
 * Database-read and empty-status events are forwarded without any state check.
 */
package com.syratec.cc.campaign.nlm.queues;

import com.syratec.cc.campaign.nlm.Assert;

/**
 * Helps Queue implementation in notification of state changes.
 */
public class QueueStateNotifier {
    private QueueState queueState;

    enum State {
        NORMAL, SLEEP, ERROR, DESTROYED
    }

    private long sleepUntil = 0;
    private QueueStateOwner owner;

    private State state = State.NORMAL;

    QueueStateNotifier(QueueState queueState, QueueStateOwner owner) {
        this.queueState = queueState;
        this.owner = owner;
    }

    private void basicCheck() {
        Assert.assertFalse(this.state == State.DESTROYED, "Should be never notified being in DESTROYED state");
    }

    void onSleeping(long sleepUntil) {
        basicCheck();
        Assert.assertFalse(this.state == State.ERROR, "Wrong notification, cannot notify about SLEEP state being in ERROR state");

        // A repeated sleep with the same wake time is absorbed. A new wake time while already
        // sleeping still notifies: sleeping till 100 and then till 200 gives two calls.
        if (this.sleepUntil != sleepUntil || this.state != State.SLEEP) {
            this.sleepUntil = sleepUntil;
            this.state = State.SLEEP;
            this.owner.onChanged(this.queueState);
        }
    }

    void onError() {
        basicCheck();
        if (this.state != State.ERROR) {
            this.state = State.ERROR;
            this.owner.onChanged(this.queueState);
        }
    }

    void onNormal() {
        basicCheck();
        Assert.assertFalse(this.state == State.ERROR, "Wrong notification, cannot notify about NORMAL state being in ERROR state");
        if (this.state != State.NORMAL) {
            this.state = State.NORMAL;
            this.owner.onChanged(this.queueState);
        }
    }

    /**
     * Destruction is recorded without notifying the owner.
     */
    void onDestroy() {
        basicCheck();
        if (this.state != State.DESTROYED) {
            this.state = State.DESTROYED;
        }
    }

    /**
     * Forwarded even after destruction, since basicCheck is not called here.
     */
    void onReadRecordsFromDb() {
        this.owner.onReadRecordsFromDb(this.queueState);
    }

    void onBeforeRunReadRecordsFromDb() {
        this.owner.onBeforeRunReadRecordsFromDb(this.queueState);
    }

    void onEmptyStatusChanged(boolean isEmpty) {
        this.owner.onQueuesEmptyStatusChanged(this.queueState, isEmpty);
    }
}
