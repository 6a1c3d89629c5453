package com.syratec.nice.cti;

/**
 * Told whether a CTI notification was delivered.
 */
public interface CtiNotificationListener {

    /**
     * Called when the message given to CtiSession.sendNotification was delivered;
     * onNotificationFailure when it was not.
     */
    void onNotificationSuccess();

    void onNotificationFailure();
}
