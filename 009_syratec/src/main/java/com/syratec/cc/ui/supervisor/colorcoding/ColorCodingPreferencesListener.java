/*
 * Callback fired after the stored color coding rules have been replaced.
 */
package com.syratec.cc.ui.supervisor.colorcoding;

import java.util.EventListener;

public interface ColorCodingPreferencesListener extends EventListener {

    void onRulesPreferencesChange();
}
