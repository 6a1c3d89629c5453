package com.syratec.ivr.common.media;

import com.syratec.inf.SecureValue;
import com.syratec.telecom.ResultCause;

/**
 * Receives the outcome of an operation started by getDigitsAsync; it must be registered through
 * setGetDigitsListener before the operation starts.
 */
public interface GetDigitsListener {
    /**
     * Holds the completion cause of a digit collection and the collected digits, which stay
     * wrapped in a SecureValue.
     */
    static class GetDigitsResult {
        public final PlayerListener.PlayerResult cause;
        public final SecureValue digits;

        public GetDigitsResult(PlayerListener.PlayerResult cause, SecureValue digits) {
            this.cause = cause;
            this.digits = digits;
        }

        /**
         * Converts a telecom cause code into a PlayerResult so both constructors leave the same
         * kind of value in cause.
         */
        public GetDigitsResult(ResultCause cause, SecureValue digits) {
            this.cause = PlayerListener.PlayerResult.translate(cause);
            this.digits = digits;
        }

    }

    /**
     * Run when get digits operation async ends.
     * @param result GetDigitsResult object containing status code and grabbed digits
     */
    void onGetDigitsCompleted(GetDigitsResult result);
}
