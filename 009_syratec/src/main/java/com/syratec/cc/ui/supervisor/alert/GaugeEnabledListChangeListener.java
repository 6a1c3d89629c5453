package com.syratec.cc.ui.supervisor.alert;

import java.util.EventListener;

/**
 * Listeners are notified with no arguments, so they must query the current enabled list
 * themselves.
 */
public interface GaugeEnabledListChangeListener extends EventListener {

    /**
     * Invoked when a gauge is enabled or disabled
     */
    public void onGaugeEnabledListChange();
}
