package com.syratec.ui.tables;

import com.syratec.util.ValueTranslator;

import java.text.DateFormat;
import java.util.Date;

import javax.swing.table.DefaultTableCellRenderer;

/** Renders the row value of a cell as the text of its translated value. */
public class TranslatedValueRenderer<T, S> extends DefaultTableCellRenderer {

    private final ValueTranslator<T, S> translator;

    public TranslatedValueRenderer(ValueTranslator<T, S> translator) {
        this.translator = translator;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected final void setValue(Object value) {
        // One component renders every cell, so a tool tip left from an earlier cell is cleared
        // first.
        setToolTipText(null);
        if (value == null) {
            setText("");
        } else {
            // The cell value is taken to be the row object itself.
            doSetValue((T) value);
        }
    }

    /** Shows the row value; subclasses may also change colours or fonts. */
    protected void doSetValue(T value) {
        S translated = translator.translate(value);
        if (translated instanceof Date) {
            // Dates use the default locale's date and time format.
            setText(DateFormat.getDateTimeInstance().format((Date) translated));
        } else {
            setText(translated == null ? "" : translated.toString());
        }
    }
}
