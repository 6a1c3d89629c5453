package com.syratec.ui;

/** Hears what is done with an editor dialog. */
public interface EditorDialogListener {

    /** Applies the edits; false keeps the dialog open (they could not be applied). */
    boolean apply();

    /** The dialog closed (after OK or Cancel). */
    void closed();
}
