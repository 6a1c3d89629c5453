/*
 * Embedded browser operations: navigating to a URL, reading the current location, blocking until
 * ready, getting or replacing page content, running script and closing. adjustBrowser attaches
 * area-location listeners, a key-stroke listener, a holder component and an on-load action, and
 * may throw any Throwable.
 */
package com.syratec.cc.ui.agent.browser;

import com.syratec.cc.ui.agent.control.BrowserKeyStrokeListener;
import com.syratec.cc.ui.agent.script.ScriptAreaLocationListener;
import com.syratec.util.ListenersProxy;

import javax.swing.JComponent;

public interface Browser {

    public void navigate(String url);

    public String getLocationURL() ;

    public void waitReady();

    public String getContent(boolean forceW3C);

    public void setContent(String content);

    public void executeScript(String script);

    public void close();

    Browser adjustBrowser(final ListenersProxy<ScriptAreaLocationListener> areaLocationListeners
                     , final BrowserKeyStrokeListener keyStrokeListener, final JComponent browserHolder, Runnable onLoadedAction) throws Throwable;

}
