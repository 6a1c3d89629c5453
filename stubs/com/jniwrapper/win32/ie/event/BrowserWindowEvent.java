// Stand-in for the JExplorer embedded Internet Explorer (com.jniwrapper.win32.ie): no registry serves it.
// A browser is a host: this plain stand-in lets the desktop's code compile and run; no engine is here, so
// creating a browser fails and the desktop goes on without the embedded browser.
package com.jniwrapper.win32.ie.event;

import java.awt.Rectangle;

public class BrowserWindowEvent {

    private final Rectangle windowBounds;
    private final boolean fullScreen;
    private final boolean visible;
    private final boolean windowResizable;

    public BrowserWindowEvent(Rectangle windowBounds, boolean fullScreen, boolean visible, boolean windowResizable) {
        this.windowBounds = windowBounds;
        this.fullScreen = fullScreen;
        this.visible = visible;
        this.windowResizable = windowResizable;
    }

    public Rectangle getWindowBounds() {
        return windowBounds;
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean isWindowResizable() {
        return windowResizable;
    }
}
