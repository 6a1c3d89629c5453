/*
 * Base for components edited as text. It owns one text component and uses the formatter to convert
 * between its text and the value. It commits through valueEdited on permanent focus loss and, for
 * single-line fields, on Enter. Subclasses supply the formatter and validator, and they may place
 * getTextComponent inside their own panel.
 */
package com.syratec.cc.ui.common.crmfieldtype;

import com.syratec.cc.datatype.common.formatter.Formatter;
import com.syratec.cc.datatype.common.validator.exceptions.ValidateException;
import com.syratec.helper.Validator;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

/**
 * A typed component the user types the value into; the value is committed when the field loses
 * the focus or (single line) on Enter.
 *
 * @param <T> type of the values
 */
abstract class TextTypedComponent<T> extends BaseTypedComponent<T> {

    private final JTextComponent text;

    protected TextTypedComponent(Formatter<T> formatter, Validator<T, ValidateException> validator) {
        // The default editor is a JTextField, which NumberComponent relies on when it casts
        // getTextComponent.
        this(new JTextField(), formatter, validator);
    }

    protected TextTypedComponent(JTextComponent text, Formatter<T> formatter, Validator<T, ValidateException> validator) {
        super(formatter, validator);
        this.text = text;
        text.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                // A temporary focus loss, such as a switch to another window, does not commit.
                if (!e.isTemporary()) {
                    valueEdited();
                }
            }
        });
        // A text area fires no action event and Enter inserts a newline there, so a text area
        // commits only on focus loss.
        if (text instanceof JTextField) {
            ((JTextField) text).addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    valueEdited();
                }
            });
        }
    }

    protected JTextComponent getTextComponent() {
        return text;
    }

    @Override
    protected JComponent getEditor() {
        return text;
    }

    @Override
    protected T readValue() throws ValidateException {
        // The raw, untrimmed text goes straight to the formatter.
        return getFormatter().convertFromUI(text.getText());
    }

    @Override
    protected void showValue(T value) {
        // A null value shows as empty text.
        text.setText(value == null ? "" : getFormatter().formatToUI(value));
    }

    public JComponent getComponent() {
        return text;
    }

    public void setEditable(boolean editable) {
        text.setEditable(editable);
    }
}
