package com.syratec.ui;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/** A document listener that handles every kind of change in update(). */
public abstract class SimpleDocumentAdapter implements DocumentListener {

    /**
     * Called for inserts, removals and attribute changes alike, so it may run without any change
     * of text.
     */
    protected abstract void update(DocumentEvent e);

    public void insertUpdate(DocumentEvent e) {
        update(e);
    }

    public void removeUpdate(DocumentEvent e) {
        update(e);
    }

    public void changedUpdate(DocumentEvent e) {
        update(e);
    }
}
