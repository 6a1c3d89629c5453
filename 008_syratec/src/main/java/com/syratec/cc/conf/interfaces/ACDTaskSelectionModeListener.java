package com.syratec.cc.conf.interfaces;

import com.syratec.cc.interfaces.ACDTaskSelectionMode;

/**
 * interface to receive notification about ACD task selection mode update
 */
public interface ACDTaskSelectionModeListener {

    /**
     * Called with the new mode after an ACD task selection mode update.
     */
    void onModeChanged(ACDTaskSelectionMode newSettings);
}
