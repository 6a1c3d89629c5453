package com.syratec.cti.verint.ris;

/**
 * Reports to a handler with the master flag of the server a request went to: the first
 * (primary) server is the master.
 */
final class MasterFlagHandler implements ResponseHandler {

    private final ResponseHandler handler;
    private final boolean master;

    MasterFlagHandler(ResponseHandler handler, boolean master) {
        this.handler = handler;
        this.master = master;
    }

    @Override
    public void onSuccess(boolean isMaster) {
        // The flag passed in is ignored and the one fixed at construction wins, so a wrapped
        // target cannot change whether it counts as master.
        handler.onSuccess(master);
    }

    @Override
    public void onFailed(boolean isMaster, int errorValue, String errorCode, String errorMessage) {
        handler.onFailed(master, errorValue, errorCode, errorMessage);
    }
}
