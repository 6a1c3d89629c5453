package com.syratec.ivr.common.media;

import com.syratec.telecom.ResultCause;

/**
 * Listener interested in play result.
 * After play result is ready {@link #onPlayCompleted} method will be called.
 */
public interface PlayerListener {

    /**
     * Outcomes of play and get-digits operations; the first six values count as success and the
     * rest as failure.
     */
    public enum PlayerResult {
        OK, MAX_TIME, MAX_SILENCE, MAX_DIGITS, TERM_DIGIT, INTERCEPT, FAILED,
        NETWORK_ERROR, FILE_NOT_FOUND, TTS_ERROR,
        TTS_OUT_OF_LICENSE, /** for SIP calls with AM detection started if you call play**Async method **/
        CANNOT_PLAY_WHILE_AM_DETECTING;

        /**
         * Stopping on a time, silence or digit limit, on a terminating digit, or on an intercept
         * is still a normal end of the operation, so only the error values return false.
         */
        public boolean isSuccessful() {
            return this == OK || this == MAX_TIME || this == MAX_SILENCE || this == MAX_DIGITS
                    || this == TERM_DIGIT || this == INTERCEPT;
        }

        // maps the numeric media cause code to a play result
        public static PlayerResult translate(ResultCause result)  {
            // Non-negative codes are normal completions and negative codes are errors; any code
            // not listed here, including unknown negative ones, becomes FAILED.
            switch(result.getCause()) {
                case 0: return OK;
				case 1: return TERM_DIGIT;
				case 2: return MAX_DIGITS;
				case 3: return MAX_SILENCE;
				case 4: return MAX_TIME;
				case -1: return INTERCEPT;
				case -8: return TTS_ERROR;
				case -7: return TTS_OUT_OF_LICENSE;
				default: return FAILED;
            }

        }
    }

    /**
     * Called once the play result is ready; the same value is then available from
     * getPlayAsyncResult.
     */
    void onPlayCompleted(PlayerResult result);
}
