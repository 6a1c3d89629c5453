package com.syratec.ui.mvc;

/** A model could not do what it was asked (for example save invalid data). */
public class ModelException extends Exception {

    /**
     * A checked exception, so everything that calls save() must handle it.
     */
    public ModelException(String message) {
        super(message);
    }

    public ModelException(String message, Throwable cause) {
        super(message, cause);
    }

    public ModelException(Throwable cause) {
        super(cause);
    }
}
