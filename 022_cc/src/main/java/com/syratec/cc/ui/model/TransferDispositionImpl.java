package com.syratec.cc.ui.model;

/** The disposition a call gets when it is transferred, and how long it may take. */
public class TransferDispositionImpl {

    /**
     * Null only if the constructor got null; the setter takes a primitive long, so it can never
     * put null back.
     */
    private Long dispositionId;
    private long dispositionTimeout;

    public TransferDispositionImpl(Long dispositionId, long dispositionTimeout) {
        this.dispositionId = dispositionId;
        this.dispositionTimeout = dispositionTimeout;
    }

    public Long getDispositionId() {
        return dispositionId;
    }

    public void setDispositionId(long dispositionId) {
        this.dispositionId = dispositionId;
    }

    public long getDispositionTimeout() {
        return dispositionTimeout;
    }

    public void setDispositionTimeout(long dispositionTimeout) {
        this.dispositionTimeout = dispositionTimeout;
    }
}
