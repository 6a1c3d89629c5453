/*
 * Callback taking a value and whether it came from initialisation or an update.
 */
package com.syratec.cc.campaign.nlm;

public interface ObservablePropertyListener<T> {
    public enum Reason {
        ON_INIT,
        ON_UPDATE
    }

    void onChanged(T status, Reason reason);
}
