/*
 * Turns leg-transfer callbacks into a single DialResult delivered through the inherited
 * notifyResult; a completed transfer reports CONNECT.
 */
package com.syratec.ivr.modules.executors.voice;

import com.syratec.cc.interfaces.DialResult;
import com.syratec.cc.interfaces.LegTransferListener;
import com.syratec.concurrent.SyncResultListener;

/**
 * Support class for Leg Transfer, implying blocking behavior.
 */
class SimpleLegTransferListener extends SyncResultListener<DialResult> implements LegTransferListener {

    @Override
    public void onTransferCompleted() {
        notifyResult(DialResult.CONNECT);
    }

    /**
     * A disconnect or rejection without a result is reported as DIAL_ERROR, so the delivered
     * result is never null.
     */
    @Override
    public void onTransferDisconnected(DialResult result) {
        notifyResult(result != null ? result : DialResult.DIAL_ERROR);
    }

    @Override
    public void onTransferRejected(DialResult result) {
        notifyResult(result != null ? result : DialResult.DIAL_ERROR);
    }
}
