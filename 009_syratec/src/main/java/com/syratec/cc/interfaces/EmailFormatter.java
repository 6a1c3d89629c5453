package com.syratec.cc.interfaces;

import java.text.ParseException;
import java.util.regex.Pattern;

import javax.swing.JFormattedTextField;

/**
 * Formatter for a list of e-mail addresses separated by commas or semicolons. An empty text is an
 * empty list; every address must have the form name@host.domain.
 */
public class EmailFormatter extends JFormattedTextField.AbstractFormatter {

    private static final long serialVersionUID = 1L;

    private static final Pattern ADDRESS = Pattern.compile("[^@\\s,;]+@[^@\\s,;]+\\.[^@\\s,;.]+");

    /**
     * The text without surrounding blanks.
     */
    @Override
    public Object stringToValue(String text) throws ParseException {
        // A null text is taken as empty and gives an empty value.
        String value = text == null ? "" : text.trim();
        if (value.isEmpty()) {
            return value;
        }
        int offset = 0;
        for (String address : value.split("[,;]", -1)) {
            if (!ADDRESS.matcher(address.trim()).matches()) {
                throw new ParseException("Wrong e-mail address: \"" + address.trim() + "\"", offset);
            }
            offset += address.length() + 1;
        }
        return value;
    }

    @Override
    public String valueToString(Object value) {
        return value == null ? "" : value.toString();
    }
}
