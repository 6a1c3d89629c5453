package com.syratec.ui;

import java.awt.Window;

/**
 * Creates the window that WindowSingletonManager shows under a key, and sets up a window that is
 * shown again. A null window from create() means there is nothing to show.
 */
public abstract class AbstractWindowHandler {

    /**
     * Subclasses return the window to show. setup() does nothing by default, so set-up that never
     * changes may stay here.
     */
    public abstract Window create();

    /** Called each time the window is about to be shown, the first time too. */
    public void setup(Window window) {
    }
}
