// Stand-in for the JxBrowser embedded browser (com.teamdev.jxbrowser): no registry serves it.
// A browser is a host: this plain stand-in lets the desktop's code compile and run; no engine is here, so
// creating a browser fails and the desktop goes on without the embedded browser.
package com.teamdev.jxbrowser;

import java.awt.Dimension;
import java.awt.Point;

public abstract class VisualWindowContainer {

    public abstract void insertBrowser(Browser browser);

    public abstract void setLocation(Point location);

    public abstract void setSize(Dimension size);

    public abstract void setVisible(boolean visible);
}
