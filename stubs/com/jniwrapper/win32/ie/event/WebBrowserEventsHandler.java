// Stand-in for the JExplorer embedded Internet Explorer (com.jniwrapper.win32.ie): no registry serves it.
// A browser is a host: this plain stand-in lets the desktop's code compile and run; no engine is here, so
// creating a browser fails and the desktop goes on without the embedded browser.
package com.jniwrapper.win32.ie.event;

import com.jniwrapper.win32.ie.WebBrowser;
import java.awt.Dimension;

public interface WebBrowserEventsHandler {

    boolean beforeFileDownload();

    boolean beforeNavigate(WebBrowser browser, String url, String targetFrameName, String postData, String headers);

    Dimension clientAreaSizeRequested(Dimension size);

    boolean navigationErrorOccured(WebBrowser browser, String url, String frame, StatusCode statusCode);

    boolean windowClosing(boolean childWindow);
}
