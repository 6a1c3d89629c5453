package com.syratec.ui.mvc;

/** Told that a model changed. */
public interface ModelListener {

    /**
     * The call carries no detail of the change, so a listener reads the model again.
     */
    void changed();
}
