/*
 * Supplies the timeout, packet size, retry back-off and poller pause settings as plain numbers.
 */
package com.syratec.inf.itspnotifier;

public interface BehaviourAttributes {

    int getRequestTimeoutSec();

    int getConectTimeoutSec();

    int getMaxRecordsInPacket();

    int getMinRetrySleepSec();

    int getMaxRetrySleepSec();

    double getRetrySleepMultiplier();


    int getEndpointPollerPauseSec();
}
