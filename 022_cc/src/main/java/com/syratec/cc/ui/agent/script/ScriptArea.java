package com.syratec.cc.ui.agent.script;

import com.syratec.util.StringFieldKeeper;

import java.util.Map;

import javax.swing.JComponent;

/**
 * Script area interface.
 * 
 * Implementations should guarantee that all api calls are executed in order.
 */
public interface ScriptArea {
    
    void addLocationListener(ScriptAreaLocationListener l);
    void removeLocationListener(ScriptAreaLocationListener l);
    /**
     * Results arrive through the callback, possibly on another thread and after the call returns.
     * Only the browser-based implementation tolerates a null callback.
     */
    void getLocationURL(Callback<String> callback);
    void navigate(String url);
    void updateScript(Map<String, String> map, StringFieldKeeper fieldKeeper);
    void getContent(Callback<String> callback);
    void isEmpty(Callback<Boolean> callback);
    void clearScript();
    void reloadScript();
    JComponent getUI();
    void close();
    
    /**
     * After async operation is done you can get result in your callback object.
     * 
     * @param <T> - type of result to get: String, Boolean, etc ... 
     */
    public interface Callback<T> {
        void done(T result);
    }
}
