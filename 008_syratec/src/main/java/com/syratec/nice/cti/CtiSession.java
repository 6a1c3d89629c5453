package com.syratec.nice.cti;

import com.syratec.nice.imm.ImmPackage;

/**
 * A session to a NICE CTI host that carries IMM notifications.
 */
public interface CtiSession {

    /** Sends an IMM message; the listener is told whether it was delivered. */
    void sendNotification(String message, ImmPackage immPackage, CtiNotificationListener listener);

    /**
     * Ends the session opened by CtiSessionFactory.create.
     */
    void terminate();
}
