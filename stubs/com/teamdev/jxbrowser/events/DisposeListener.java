// Stand-in for the JxBrowser embedded browser (com.teamdev.jxbrowser): no registry serves it.
// A browser is a host: this plain stand-in lets the desktop's code compile and run; no engine is here, so
// creating a browser fails and the desktop goes on without the embedded browser.
package com.teamdev.jxbrowser.events;

public interface DisposeListener {

    void browserDisposed(DisposeEvent event);
}
