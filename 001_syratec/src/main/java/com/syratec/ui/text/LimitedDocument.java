package com.syratec.ui.text;

import java.awt.Component;
import java.awt.Toolkit;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * A document that holds at most the given number of characters; text that does not fit is cut
 * and the user hears a beep.
 */
public class LimitedDocument extends PlainDocument {

    /** The limit of a comment or description field. */
    public static final int DEFAULT_MAX_LENGTH = 1024;

    private final Component parentComponent;
    private final int maxLength;

    public LimitedDocument(Component parentComponent, int maxLength) {
        this.parentComponent = parentComponent;
        this.maxLength = maxLength;
    }

    public int getMaxLength() {
        return maxLength;
    }

    protected Component getParentComponent() {
        return parentComponent;
    }

    @Override
    public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
        // A null string inserts nothing and gives no beep.
        if (str == null) {
            return;
        }
        // Example: with a limit of 10 and a length of 8, inserting "abcd" keeps "ab" and beeps.
        int room = maxLength - getLength();
        // A document that is already full inserts nothing.
        if (room <= 0) {
            Toolkit.getDefaultToolkit().beep();
            return;
        }
        if (str.length() > room) {
            Toolkit.getDefaultToolkit().beep();
            // Only the head of the text is kept, and it is still inserted at offs.
            str = str.substring(0, room);
        }
        super.insertString(offs, str, a);
    }
}
