package com.syratec.ui.phonebox;

import java.awt.Component;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.ComboBoxEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JTextField;

/**
 * An editable combo box for a phone number: the list offers the country prefixes ("+1 United
 * States"), choosing one puts "+1" in front of the typed number. getText() gives the number in
 * E.164 form.
 */
public class PhoneBox extends JComboBox<String> {

    private final PhoneNumberConverter converter;

    public PhoneBox(TreeMap<Integer, String> prefixMap, PhoneNumberConverter converter) {
        // createModel is static because it runs before this object's fields exist.
        super(createModel(prefixMap));
        this.converter = converter;
        setEditable(true);
        // Starts with an empty editor, not the first prefix in the list.
        setSelectedItem("");
    }

    private static DefaultComboBoxModel<String> createModel(TreeMap<Integer, String> prefixMap) {
        List<String> items = new ArrayList<String>();
        if (prefixMap != null) {
            for (Map.Entry<Integer, String> entry : prefixMap.entrySet()) {
                // The TreeMap orders items by the numeric prefix, so "+1 …" comes before "+44 …".
                items.add("+" + entry.getKey() + " " + entry.getValue());
            }
        }
        return new DefaultComboBoxModel<String>(items.toArray(new String[items.size()]));
    }

    public DefaultComboBoxModel<String> getPhoneBoxModel() {
        // The cast holds while the model set in the constructor is kept.
        return (DefaultComboBoxModel<String>) getModel();
    }

    /** The typed number in E.164 form ("" when nothing is typed). */
    public String getText() {
        // Reads the editor's text, so typed text counts even before it is committed as the
        // selected item.
        Object item = getEditor().getItem();
        String text = item == null ? "" : item.toString().trim();
        if (text.isEmpty()) {
            return "";
        }
        // Without a converter, the trimmed text is returned as typed.
        return converter == null ? text : converter.localizedToE164(text);
    }

    /** The editor: a text field where the prefix chosen in the list is put before the digits typed. */
    public static class Editor implements ComboBoxEditor {

        private final JTextField field;
        private final PhoneNumberConverter converter;

        public Editor(DefaultComboBoxModel<String> model, PhoneBox box, String initialText, int width,
                      PhoneNumberConverter converter) {
            this.converter = converter;
            field = new JTextField(initialText == null ? "" : initialText);
            field.setPreferredSize(new java.awt.Dimension(width, field.getPreferredSize().height));
            field.setBorder(null);
        }

        public Component getEditorComponent() {
            return field;
        }

        /** A chosen list item "+1 Country" replaces the prefix of the typed number. */
        public void setItem(Object anObject) {
            // Null keeps the current text.
            if (anObject == null) {
                return;
            }
            String text = anObject.toString();
            int space = text.indexOf(' ');
            // For the item "+44 United Kingdom", the prefix is "+44".
            if (text.startsWith("+") && space > 0) {
                String prefix = text.substring(0, space);
                String typed = field.getText().trim();
                // A typed "+1 555 123" loses "+1 " and becomes "555 123". A typed "555" with no
                // '+' is kept whole.
                String digits = typed.startsWith("+") ? typed.replaceFirst("^\\+\\d*\\s*", "") : typed;
                // "+44 555 123" results. With nothing typed, the result is "+44 " so typing
                // continues after the space.
                field.setText(prefix + (digits.isEmpty() ? " " : " " + digits));
            } else {
                // Values other than list items are shown in the localized form when a converter
                // exists.
                field.setText(converter == null ? text : converter.E164ToLocalized(text));
            }
        }

        public Object getItem() {
            return field.getText();
        }

        public void selectAll() {
            field.selectAll();
            // The field also asks for focus, so the selected text can be typed over at once.
            field.requestFocusInWindow();
        }

        public void addActionListener(ActionListener l) {
            field.addActionListener(l);
        }

        public void removeActionListener(ActionListener l) {
            field.removeActionListener(l);
        }
    }
}
