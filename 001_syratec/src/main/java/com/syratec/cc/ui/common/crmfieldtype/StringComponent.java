/*
 * Edits text values in one of two editors. Multiline text gets a wrapping three-row text area in a
 * scroll pane; everything else gets a single-line field. Every public constructor passes through
 * one private constructor that installs a document which caps the length. When Unicode is not
 * allowed, that document also drops characters above 0xFF and beeps. Validators come from the
 * type, bounds and pattern. With no type there are none, which is how the unchecked search
 * constructor works.
 */
package com.syratec.cc.ui.common.crmfieldtype;

import com.syratec.cc.datatype.common.StringComponentType;
import com.syratec.cc.datatype.common.formatter.StringFormatter;
import com.syratec.cc.datatype.common.validator.ValidatorFactory;
import com.syratec.ui.text.LimitedDocument;

import java.awt.Toolkit;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;

/**
 * Text, e-mail and URL values. When the domain does not allow Unicode, only Latin-1 characters
 * can be typed.
 */
public class StringComponent extends TextTypedComponent<String> {

    /** The limit of a value when the field sets none. */
    public static final int DEFAULT_MAX_LENGTH = 250;
    private static final int TEXT_AREA_ROWS = 3;

    private final JComponent component;

    /** Any text, unchecked (a search pattern, which may hold wild characters). */
    public StringComponent(boolean unicodeAllowed) {
        // No type here means null validators and no default; typed text is capped at the default
        // limit.
        this(new JTextField(), null, null, false, null, null, DEFAULT_MAX_LENGTH, unicodeAllowed);
    }

    public StringComponent(Integer max, Integer min, boolean isRequired, String regExp, StringComponentType type,
            String defaultValue, boolean unicodeAllowed) {
        // With no max, typing is capped at DEFAULT_MAX_LENGTH, which is 250.
        this(max, min, isRequired, regExp, type, defaultValue, max != null ? max : DEFAULT_MAX_LENGTH, unicodeAllowed);
    }

    public StringComponent(Integer max, Integer min, boolean isRequired, String regExp, StringComponentType type,
            String defaultValue, int maxLength, boolean unicodeAllowed) {
        this(type == StringComponentType.MULTILINE_TEXT ? new JTextArea(TEXT_AREA_ROWS, 0) : new JTextField(),
                max, min, isRequired, regExp, type, max != null ? Math.min(max, maxLength) : maxLength, unicodeAllowed);
        setDefault(defaultValue);
    }

    private StringComponent(JTextComponent text, Integer max, Integer min, boolean isRequired, String regExp,
            StringComponentType type, int maxLength, boolean unicodeAllowed) {
        super(text, StringFormatter.INSTANCE, type == null ? null
                : ValidatorFactory.createStringValidators(max, min, isRequired, regExp, type));
        // The document is installed before any default is set, so every later insertion goes
        // through CharsetDocument.
        text.setDocument(new CharsetDocument(text, maxLength, unicodeAllowed));
        if (text instanceof JTextArea) {
            ((JTextArea) text).setLineWrap(true);
            ((JTextArea) text).setWrapStyleWord(true);
            // getComponent returns the scroll pane, while getEditor still returns the bare text
            // area.
            component = new JScrollPane(text);
        } else {
            component = text;
        }
    }

    @Override
    public JComponent getComponent() {
        return component;
    }

    /** A limited document that drops the characters the domain cannot store. */
    private static final class CharsetDocument extends LimitedDocument {

        private static final long serialVersionUID = 1L;
        private final boolean unicodeAllowed;

        CharsetDocument(JComponent parent, int maxLength, boolean unicodeAllowed) {
            super(parent, maxLength);
            this.unicodeAllowed = unicodeAllowed;
        }

        @Override
        public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
            // Only the filtered text is passed on to the limited document.
            if (str != null && !unicodeAllowed) {
                StringBuilder latin = new StringBuilder(str.length());
                for (int i = 0; i < str.length(); i++) {
                    char c = str.charAt(i);
                    // Characters from 0x00 to 0xFF are kept. For example, "é" (0xE9) stays and "€"
                    // (0x20AC) is dropped.
                    if (c <= 0xFF) {
                        latin.append(c);
                    }
                }
                if (latin.length() < str.length()) {
                    // The beep sounds once per insertion, no matter how many characters were
                    // dropped.
                    Toolkit.getDefaultToolkit().beep();
                }
                // The text can end up empty; a paste of only non-Latin-1 text inserts nothing.
                str = latin.toString();
            }
            super.insertString(offs, str, a);
        }
    }
}
