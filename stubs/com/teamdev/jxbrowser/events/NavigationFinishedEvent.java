// Stand-in for the JxBrowser embedded browser (com.teamdev.jxbrowser): no registry serves it.
// A browser is a host: this plain stand-in lets the desktop's code compile and run; no engine is here, so
// creating a browser fails and the desktop goes on without the embedded browser.
package com.teamdev.jxbrowser.events;

import com.teamdev.jxbrowser.Browser;

public class NavigationFinishedEvent {

    private final Browser browser;
    private final String url;
    private final NavigationStatusCode statusCode;

    public NavigationFinishedEvent(Browser browser, String url, NavigationStatusCode statusCode) {
        this.browser = browser;
        this.url = url;
        this.statusCode = statusCode;
    }

    public Browser getBrowser() {
        return browser;
    }

    public String getUrl() {
        return url;
    }

    public NavigationStatusCode getStatusCode() {
        return statusCode;
    }
}
