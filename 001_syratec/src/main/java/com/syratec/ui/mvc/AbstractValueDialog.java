package com.syratec.ui.mvc;

import com.syratec.ui.Five9OptionPane;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;

import javax.swing.JPanel;

/**
 * A modal dialog that makes a new value: createNewValue() shows it and gives the saved value, or
 * null when the dialog was cancelled.
 */
public abstract class AbstractValueDialog<V, M extends AbstractValueDialogModel<V>> extends AbstractDialog<M> {

    protected AbstractValueDialog(Dialog parent, String title, M model) {
        // The cast makes this constructor reach the superclass constructor that takes a Window.
        super((Window) parent, title, model);
    }

    protected AbstractValueDialog(Frame parent, String title, M model) {
        // The cast makes this constructor reach the superclass constructor that takes a Window.
        super((Window) parent, title, model);
    }

    protected abstract JPanel createContentsPanel();

    /** The handlers tried, in order, on a failure to save; null when there are none. */
    protected abstract ExceptionHandler[] getHandlers();

    @Override
    protected Component createContentsComponent() {
        return createContentsPanel();
    }

    @Override
    protected void handle(ModelException e) {
        // Handlers are tried in array order, and the first one that returns true ends the search.
        ExceptionHandler[] handlers = getHandlers();
        if (handlers != null) {
            for (ExceptionHandler handler : handlers) {
                if (handler.handle(e)) {
                    return;
                }
            }
        }
        // This runs when there are no handlers or none of them handled the exception.
        Five9OptionPane.showWarningDialog(this, e.getMessage(), true);
    }

    /** Shows the dialog modally; the saved value, null when it was cancelled. */
    public V createNewValue() {
        // A modal dialog's setVisible(true) blocks until the dialog closes, so the model is read
        // only after the user is done.
        setModal(true);
        setVisible(true);
        // A cancelled dialog never saved, so this gives null; a saved null value also gives null.
        return getModel().isSaved() ? getModel().getNewValue() : null;
    }
}
