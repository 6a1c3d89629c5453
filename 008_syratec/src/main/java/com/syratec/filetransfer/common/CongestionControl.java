/*
 * Contract for timing retries: attempt outcomes are fed in, and the time of the next allowed
 * attempt comes out.
 */
package com.syratec.filetransfer.common;

public interface CongestionControl {
    public long calculateNextAttemptTs(long now);

    public void resetNextAttemptTs(long now);

    public void onFailedAttempt(long now);

    public void onSuccessAttempt(long now);
}
