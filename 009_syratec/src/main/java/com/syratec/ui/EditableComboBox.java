/*
 * Wires a key listener on the combo's text editor to the filterable model: after each released key
 * except Enter, Escape and the arrows, it refilters the entries by the typed text. The popup opens
 * only when entries match and the text is not empty.
 */
package com.syratec.ui;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JComboBox;
import javax.swing.text.JTextComponent;

/**
 * An editable combo box over a {@link FilterableComboBoxModel}: typing shows the entries that
 * start with the typed text.
 */
public class EditableComboBox extends JComboBox<Object> {

    private static final long serialVersionUID = 1L;

    public EditableComboBox() {
        super(new FilterableComboBoxModel<Object>());
        setEditable(true);
        final JTextComponent editor = (JTextComponent) getEditor().getEditorComponent();
        editor.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ENTER || e.getKeyCode() == KeyEvent.VK_ESCAPE
                        || e.getKeyCode() == KeyEvent.VK_UP || e.getKeyCode() == KeyEvent.VK_DOWN) {
                    return;
                }
                String text = editor.getText();
                ((FilterableComboBoxModel<?>) getModel()).setFilter(text);
                // Writes the typed text back after refiltering so the editor keeps what the user
                // typed.
                editor.setText(text);
                // A popup can only be shown for a combo on screen. For example, typing "zz" with
                // no matching entry hides it.
                if (isShowing()) {
                    setPopupVisible(getModel().getSize() > 0 && !text.isEmpty());
                }
            }
        });
    }
}
