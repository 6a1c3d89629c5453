package com.syratec.ui.mvc;

/** Handles some of the exceptions a dialog model throws; true when it handled the given one. */
public interface ExceptionHandler {

    /**
     * Returning false passes the exception on to the next handler, or to the warning dialog.
     */
    boolean handle(ModelException e);
}
