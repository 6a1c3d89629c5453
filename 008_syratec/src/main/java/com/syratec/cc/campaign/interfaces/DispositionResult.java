/*
 * Immutable, serializable record of one call's disposition outcome: the DNC-update flag, the
 * attempt total, the list id and the index of the finalized number. The no-argument constructor
 * gives false and zero for every field.
 */
package com.syratec.cc.campaign.interfaces;

import java.io.Serializable;

/**
 * Disposition result for one call.
 */
public final class DispositionResult implements Serializable {

    private final boolean noDncUpdate;
    private final int numberOfAttempts;
    private final long listId;
    private final int dispositionedNumberIdx;

    public DispositionResult() {
        this.noDncUpdate = false;
        this.numberOfAttempts = 0;
        this.listId = 0;
        this.dispositionedNumberIdx = 0;
    }

    /**
     * Creates new disposition result.
     */
    public DispositionResult(boolean noDncUpdate, int attemptsTotal, long listId, int dispositionedNumberIdx) {
        this.noDncUpdate = noDncUpdate;
        this.numberOfAttempts = attemptsTotal;
        this.listId = listId;
        this.dispositionedNumberIdx = dispositionedNumberIdx;
    }

    public boolean isNoDncUpdate() {
        return noDncUpdate;
    }

    /**
     * Returns the attemptsTotal constructor argument.
     */
    public int getNumberOfAttemts() {
        return numberOfAttempts;
    }

    public long getListId() {
        return listId;
    }

    /**
     * Last finalized phone number idx.
     */
    public int getDispositionedNumberIdx() {
        return dispositionedNumberIdx;
    }

    @Override
    public String toString() {
        // Only the DNC flag and the attempt count appear here; the list id and the number index
        // are left out of the text.
        return getClass().getSimpleName() + "{ noDncUpdate=" + noDncUpdate + ", numberOfAttempts=" + numberOfAttempts + " }";
    }
}
