package com.syratec.cc.campaign.nlm.queues;

/**
 * Defines methods needed for Queue interface AND allows to reset to top of queue.
 */
public interface Position {
    /**
     * Moves reading back to the first record of the queue.
     */
    void resetToTop();
    void reloadListsPositions();
}
