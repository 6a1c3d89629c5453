// Stand-in for the JxBrowser embedded browser (com.teamdev.jxbrowser): no registry serves it.
// A browser is a host: this plain stand-in lets the desktop's code compile and run; no engine is here, so
// creating a browser fails and the desktop goes on without the embedded browser.
package com.teamdev.jxbrowser;

import java.awt.Component;
import com.teamdev.jxbrowser.events.DisposeListener;
import com.teamdev.jxbrowser.events.NavigationListener;
import com.teamdev.jxbrowser.events.ProgressListener;
import com.teamdev.jxbrowser.events.StatusListener;
import com.teamdev.jxbrowser.events.TitleListener;

public interface Browser {

    void navigate(String url);

    String getCurrentLocation();

    void waitReady();

    String getContent();

    void setContent(String content);

    Object executeScript(String script);

    void dispose();

    void goBack();

    void goForward();

    boolean canGoBack();

    boolean canGoForward();

    void refresh();

    void stop();

    Component getComponent();

    BrowserType getType();

    BrowserServices getServices();

    void addNavigationListener(NavigationListener listener);

    void addDisposeListener(DisposeListener listener);

    void addStatusListener(StatusListener listener);

    void addTitleListener(TitleListener listener);

    void addProgressListener(ProgressListener listener);
}
