// Stand-in for the JExplorer embedded Internet Explorer (com.jniwrapper.win32.ie): no registry serves it.
// A browser is a host: this plain stand-in lets the desktop's code compile and run; no engine is here, so
// creating a browser fails and the desktop goes on without the embedded browser.
package com.jniwrapper.win32.ie.event;

public class BrowserWindowAdapter implements BrowserWindowListener {

    public void onWindowResize(BrowserWindowEvent event) {
    }

    public void onWindowResizable(BrowserWindowEvent event) {
    }

    public void onFullScreen(BrowserWindowEvent event) {
    }

    public void onVisible(BrowserWindowEvent event) {
    }
}
