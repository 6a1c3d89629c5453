/*
 * Holds two flags, warm and sendCallerInfo, set once in the constructor and read through getters;
 * no setters exist.
 */
package com.syratec.cc.app;

public class AppConferenceParams {
    private boolean warm;
    private boolean sendCallerInfo;

    public AppConferenceParams(boolean warm, boolean sendCallerInfo) {
        this.warm = warm;
        this.sendCallerInfo = sendCallerInfo;
    }

    public boolean isWarm() {
        return warm;
    }

    public boolean isSendCallerInfo() {
        return sendCallerInfo;
    }
}
