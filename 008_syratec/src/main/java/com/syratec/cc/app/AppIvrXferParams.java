/*
 * Holds the state of an IVR transfer: the log leg it applies to, its transfer settings and a
 * cancel flag. The no-argument constructor leaves leg and settings null until the setters fill
 * them.
 */
package com.syratec.cc.app;

import com.syratec.cc.app.data.TransferSetting;
import com.syratec.cc.app.interfaces.AppLogLeg;

class AppIvrXferParams {
    private AppLogLeg ivrXferLeg;
    private TransferSetting ivrXferSettings;
    private boolean cancelled;

    AppIvrXferParams() {
    }

    AppIvrXferParams(AppLogLeg ivrXferLeg, TransferSetting ivrXferSettings) {
        this.ivrXferLeg = ivrXferLeg;
        this.ivrXferSettings = ivrXferSettings;
    }

    AppLogLeg getLeg() {
        return ivrXferLeg;
    }

    void setLeg(AppLogLeg ivrXferLeg) {
        this.ivrXferLeg = ivrXferLeg;
    }

    TransferSetting getSettings() {
        return ivrXferSettings;
    }

    void setSettings(TransferSetting ivrXferSettings) {
        this.ivrXferSettings = ivrXferSettings;
    }

    /**
     * One-way: nothing in this class clears the flag, so once cancelled the params stay cancelled.
     */
    void cancel() {
        this.cancelled = true;
    }

    boolean isCancelled() {
        return cancelled;
    }
}
