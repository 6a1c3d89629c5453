/*
 * Receives the ints read by a numbers select as one list.
 */
package com.syratec.cc.campaign.nlm.db.executors;

import java.util.List;

public interface NumbersResultReceiver {
    void onResult(List<Integer> readData);
}
