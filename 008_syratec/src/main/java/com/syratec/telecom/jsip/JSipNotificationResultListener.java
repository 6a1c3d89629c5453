package com.syratec.telecom.jsip;

/**
 * Told how a NOTIFY ended: the final SIP response code, or -1 when no response came.
 */
public interface JSipNotificationResultListener {

    /**
     * statusCode is the final SIP code, or -1 when no final response came.
     */
    void onNotificationResult(JSipNotificationData data, int statusCode);
}
