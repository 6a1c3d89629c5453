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
import javax.swing.JPanel;
import org.w3c.dom.html.HTMLDocument;

/**
 * Both constructors and every method throw UnsupportedOperationException, unlike the JExplorer
 * Browser, which embeds an Internet Explorer engine in the panel and navigates, runs scripts and
 * returns page content.
 */
public class Browser extends JPanel implements WebBrowser {

    /**
     * Since both constructors throw, no instance can be made, so none of the methods below can be
     * reached on a real object.
     */
    public Browser(BrowserOptions options) {
        throw new UnsupportedOperationException("no Internet Explorer engine on this system");
    }

    public Browser(Browser parent) {
        throw new UnsupportedOperationException("no Internet Explorer engine on this system");
    }

    public void setContextMenuProvider(ContextMenuProvider provider) {
        throw new UnsupportedOperationException("no Internet Explorer engine on this system");
    }

    public void navigate(String url) {
        throw new UnsupportedOperationException("no Internet Explorer engine on this system");
    }

    public String getLocationURL() {
        throw new UnsupportedOperationException("no Internet Explorer engine on this system");
    }

    public void waitReady() {
        throw new UnsupportedOperationException("no Internet Explorer engine on this system");
    }

    public String getContent(boolean original) {
        throw new UnsupportedOperationException("no Internet Explorer engine on this system");
    }

    public void setContent(String content) {
        throw new UnsupportedOperationException("no Internet Explorer engine on this system");
    }

    public Object executeScript(String script) {
        throw new UnsupportedOperationException("no Internet Explorer engine on this system");
    }

    public void close() {
        throw new UnsupportedOperationException("no Internet Explorer engine on this system");
    }

    public void goBack() {
        throw new UnsupportedOperationException("no Internet Explorer engine on this system");
    }

    public void goForward() {
        throw new UnsupportedOperationException("no Internet Explorer engine on this system");
    }

    public void refresh() {
        throw new UnsupportedOperationException("no Internet Explorer engine on this system");
    }

    public void stop() {
        throw new UnsupportedOperationException("no Internet Explorer engine on this system");
    }

    public WebBrowser getRecentChild() {
        throw new UnsupportedOperationException("no Internet Explorer engine on this system");
    }

    public HTMLDocument getDocument() {
        throw new UnsupportedOperationException("no Internet Explorer engine on this system");
    }

    public void addNavigationListener(NavigationEventListener listener) {
        throw new UnsupportedOperationException("no Internet Explorer engine on this system");
    }

    public void addStatusListener(StatusEventListener listener) {
        throw new UnsupportedOperationException("no Internet Explorer engine on this system");
    }

    public void addBrowserWindowListener(BrowserWindowListener listener) {
        throw new UnsupportedOperationException("no Internet Explorer engine on this system");
    }

    public void setKeyFilter(KeyFilter filter) {
        throw new UnsupportedOperationException("no Internet Explorer engine on this system");
    }

    public void setEventHandler(WebBrowserEventsHandler handler) {
        throw new UnsupportedOperationException("no Internet Explorer engine on this system");
    }

    public void setNewWindowHandler(NewWindowEventHandler handler) {
        throw new UnsupportedOperationException("no Internet Explorer engine on this system");
    }

    public void setScriptErrorListener(ScriptErrorListener listener) {
        throw new UnsupportedOperationException("no Internet Explorer engine on this system");
    }

    public void setSilent(boolean silent) {
        throw new UnsupportedOperationException("no Internet Explorer engine on this system");
    }

    public void trackChildren() {
        throw new UnsupportedOperationException("no Internet Explorer engine on this system");
    }
}
