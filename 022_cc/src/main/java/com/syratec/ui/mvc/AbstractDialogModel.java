package com.syratec.ui.mvc;

/** The model of a dialog: it holds what the dialog edits and saves it when the dialog is confirmed. */
public abstract class AbstractDialogModel extends AbstractModel {

    /**
     * Throws ModelException when the data cannot be saved; the dialog then stays open.
     */
    public abstract void save() throws ModelException;
}
