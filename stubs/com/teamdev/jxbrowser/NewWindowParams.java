// Stand-in for the JxBrowser embedded browser (com.teamdev.jxbrowser): no registry serves it.
// A browser is a host: this plain stand-in lets the desktop's code compile and run; no engine is here, so
// creating a browser fails and the desktop goes on without the embedded browser.
package com.teamdev.jxbrowser;

import java.awt.Rectangle;

public class NewWindowParams {

    private final Rectangle bounds;

    public NewWindowParams(Rectangle bounds) {
        this.bounds = bounds;
    }

    public Rectangle getBounds() {
        return bounds;
    }
}
