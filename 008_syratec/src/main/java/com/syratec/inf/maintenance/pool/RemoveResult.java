/*
 * Outcome of a removal: value unknown, removed while free, or moved to unregistered while still
 * borrowed.
 */
package com.syratec.inf.maintenance.pool;

public enum RemoveResult {

    NOT_REGISTERED(false), OK(true), OK_BUSY(true);
    private final boolean ok;

    RemoveResult(boolean ok){
        this.ok=ok;
    }

    /**
     *
     * @return true if operation is success
     */

    public boolean isOK() {
        // True for both OK and OK_BUSY.
        return ok;
    }
}
