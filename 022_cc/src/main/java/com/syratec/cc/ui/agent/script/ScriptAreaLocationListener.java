/*
 * Callback through which a script area reports a new page location as a string.
 */
package com.syratec.cc.ui.agent.script;

public interface ScriptAreaLocationListener {
    void locationChanged(String location);
}
