package com.syratec.cc.interfaces;

/**
 * Result of a thirdParty transfer
 */
public interface ThirdPartyTransferResult {

    /**
     * Result codes
     */
    enum ResultCode {
        /**
         * Names why a third-party transfer ended; getResultData carries any data received.
         */
        THIRD_PARTY_DISCONNECTED,
        CALLER_DISCONNECTED,
        TERMINATION_DIGIT,
        MAX_CALL_DURATION,
        DIAL_ERROR,
        FAILED_TO_SEND_DATA,
        FAILED_TO_RETURN_DATA,
        RINGING_TIMEOUT
    }

    /**
     * Result code
     * @return A result code
     */
    ResultCode getResultCode();

    /**
     * Data received from 3rd Party
     * @return Data received
     */
    String getResultData();
}
