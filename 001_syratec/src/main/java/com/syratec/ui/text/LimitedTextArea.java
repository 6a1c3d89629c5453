package com.syratec.ui.text;

import java.awt.Component;

import javax.swing.JTextArea;

/** A text area that holds at most a given number of characters. */
public class LimitedTextArea extends JTextArea {

    public LimitedTextArea(Component parentComponent) {
        // Uses the 1024-character limit of comment and description fields.
        this(parentComponent, LimitedDocument.DEFAULT_MAX_LENGTH);
    }

    public LimitedTextArea(Component parentComponent, int maxLength) {
        // The limit lives in the document, so it holds for typed and pasted text alike.
        super(new LimitedDocument(parentComponent, maxLength));
    }
}
