/*
 * Sends out snapshots of the parked calls and of one active call.
 */
package com.syratec.cc.interfaces;

import java.util.ArrayList;

public interface CallSnapshotMessenger {
    void sendParkedCalls(ArrayList<CallInfo> parkedCalls);
    void sendActiveCall(Call call);
}
