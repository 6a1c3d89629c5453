package com.syratec.nice.cti;

import com.syratec.nice.imm.ImmPackage;

/**
 * Told of the life of a CTI session and of the packages the host subscribes to.
 */
public interface CtiSessionListener {

    void onSessionEstablished();

    void onRemoteDisconnect();

    void onSessionFailed();

    /**
     * Called once per package the host subscribes to; onUnsubscribe reverses it for that package.
     */
    void onSubscribe(ImmPackage immPackage);

    void onUnsubscribe(ImmPackage immPackage);
}
