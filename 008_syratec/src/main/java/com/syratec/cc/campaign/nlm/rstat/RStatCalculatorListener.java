/*
 * Listener interface with three void callbacks: runtime-stat timing change, pre-calculation with
 * request id, completion.
 */
package com.syratec.cc.campaign.nlm.rstat;

public interface RStatCalculatorListener {

    void onAvailableRuntimeStatChanged(long predictLessThenExpiresAt, long expiresAt, boolean forcePeriodicTaskReschedule);

    void onBeforeCalculation(long requestId);

    void onCompleted();


}
