package com.syratec.cti.verint.ris;

/**
 * Told how a RIS request ended, on the primary (master) or the secondary server.
 */
public interface ResponseHandler {

    void onSuccess(boolean isMaster);

    /**
     * The wrappers here report -1 when sending threw or no RIS client exists.
     */
    void onFailed(boolean isMaster, int errorValue, String errorCode, String errorMessage);
}
