// Stand-in for the JExplorer embedded Internet Explorer (com.jniwrapper.win32.ie): no registry serves it.
// A browser is a host: this plain stand-in lets the desktop's code compile and run; no engine is here, so
// creating a browser fails and the desktop goes on without the embedded browser.
package com.jniwrapper.win32.ie.event;

import com.jniwrapper.win32.ie.WebBrowser;
import java.awt.Dimension;

public class DefaultWebBrowserEventsHandler implements WebBrowserEventsHandler {

    public boolean beforeFileDownload() {
        return false;
    }

    public boolean beforeNavigate(WebBrowser browser, String url, String targetFrameName, String postData, String headers) {
        return false;
    }

    public Dimension clientAreaSizeRequested(Dimension size) {
        return size;
    }

    public boolean navigationErrorOccured(WebBrowser browser, String url, String frame, StatusCode statusCode) {
        return false;
    }

    public boolean windowClosing(boolean childWindow) {
        return false;
    }
}
