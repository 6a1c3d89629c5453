// Stand-in for the JExplorer embedded Internet Explorer (com.jniwrapper.win32.ie): no registry serves it.
// A browser is a host: this plain stand-in lets the desktop's code compile and run; no engine is here, so
// creating a browser fails and the desktop goes on without the embedded browser.
package com.jniwrapper.win32.ie;

import com.jniwrapper.win32.ie.event.BrowserWindowListener;
import com.jniwrapper.win32.ie.event.NavigationEventListener;
import com.jniwrapper.win32.ie.event.NewWindowEventHandler;
import com.jniwrapper.win32.ie.event.ScriptErrorListener;
import com.jniwrapper.win32.ie.event.StatusEventListener;
import com.jniwrapper.win32.ie.event.WebBrowserEventsHandler;
import org.w3c.dom.html.HTMLDocument;

public interface WebBrowser {

    void navigate(String url);

    String getLocationURL();

    void waitReady();

    String getContent(boolean original);

    void setContent(String content);

    Object executeScript(String script);

    void close();

    void goBack();

    void goForward();

    void refresh();

    void stop();

    WebBrowser getRecentChild();

    HTMLDocument getDocument();

    void addNavigationListener(NavigationEventListener listener);

    void addStatusListener(StatusEventListener listener);

    void addBrowserWindowListener(BrowserWindowListener listener);

    void setKeyFilter(KeyFilter filter);

    void setEventHandler(WebBrowserEventsHandler handler);

    void setNewWindowHandler(NewWindowEventHandler handler);

    void setScriptErrorListener(ScriptErrorListener listener);

    void setSilent(boolean silent);

    void trackChildren();
}
