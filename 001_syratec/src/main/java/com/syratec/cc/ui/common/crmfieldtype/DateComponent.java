/*
 * Edits a date through a DatePanel that parses and shows text in the caller's pattern. Change
 * events from the panel commit edits through valueEdited. readValue turns a parse failure into a
 * validation exception that carries the raw text, and showValue pushes values back into the panel.
 * The formatter converts between Date and database text using the default time zone. A default is
 * read in the fixed database date pattern, not the display pattern.
 */
package com.syratec.cc.ui.common.crmfieldtype;

import com.syratec.cc.datatype.common.formatter.DateFormatter;
import com.syratec.cc.datatype.common.formatter.DefaultValueTranslator;
import com.syratec.cc.datatype.common.validator.ValidatorFactory;
import com.syratec.cc.datatype.common.validator.exceptions.InvalidDateException;
import com.syratec.cc.datatype.common.validator.exceptions.ValidateException;
import com.syratec.inf.interfaces.CRMFieldDataType;
import com.syratec.ui.DatePanel;
import com.syratec.util.Logger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/** A date, picked with a date panel in the field's pattern. */
public class DateComponent extends BaseTypedComponent<Date> {

    private static final Logger LOG = new Logger(DateComponent.class);

    private final DatePanel panel;

    public DateComponent(DatePanel.Mode mode, Date max, Date min, boolean isRequired, String format,
            String defaultValue) {
        // The display pattern drives the formatter, and the time zone is the JVM default as read
        // at construction.
        super(DateFormatter.getDateFormatter(new SimpleDateFormat(format), TimeZone.getDefault()),
                ValidatorFactory.createDateValidators(max, min, isRequired));
        panel = new DatePanel(mode, format);
        panel.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                valueEdited();
            }
        });
        // A null or empty default means no default. A default that cannot be parsed is logged and
        // no default is set, so construction does not fail.
        if (defaultValue != null && !defaultValue.isEmpty()) {
            try {
                // Defaults are written in FormatterDefaults.DATE_PATTERN rather than the display
                // format, so the same default text works whatever pattern the field shows.
                showDefault(DefaultValueTranslator.convertToDate(defaultValue, CRMFieldDataType.DATE,
                        new SimpleDateFormat(FormatterDefaults.DATE_PATTERN)));
            } catch (ParseException | IllegalArgumentException e) {
                LOG.warn("Invalid default date: " + defaultValue, e);
            }
        }
    }

    private void showDefault(Date value) {
        // setDefault takes database text, so the parsed date is formatted back to database form
        // before it is handed over.
        setDefault(getFormatter().formatToDB(value));
    }

    @Override
    protected Date readValue() throws ValidateException {
        try {
            return panel.getDate();
        } catch (ParseException e) {
            // Keeps the text as the user typed it, so the error can show it.
            throw new InvalidDateException(panel.getText());
        }
    }

    @Override
    protected void showValue(Date value) {
        panel.setDate(value);
    }

    @Override
    protected JComponent getEditor() {
        return panel.getEditor();
    }

    public JComponent getComponent() {
        return panel;
    }

    public void setEditable(boolean editable) {
        panel.setEditable(editable);
    }
}
