package com.syratec.ui;

import java.awt.Window;

/**
 * A typed window handler: doCreate() builds the window once, doSetup() prepares it each time it
 * is shown.
 */
public abstract class BaseWindowHandler<W extends Window> extends AbstractWindowHandler {

    /**
     * Final, so typed subclasses go through doCreate() and doSetup() only.
     */
    @Override
    public final Window create() {
        return doCreate();
    }

    @Override
    @SuppressWarnings("unchecked")
    public final void setup(Window window) {
        // The cast is unchecked. A window not of type W fails with ClassCastException when it
        // reaches the subclass's doSetup().
        doSetup((W) window);
    }

    protected abstract W doCreate();

    protected abstract void doSetup(W window);
}
