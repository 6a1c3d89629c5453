/*
 * Edits a date and time split across two parts: a DatePanel for the date and a plain text field
 * for the time. An edit in either part commits through valueEdited, on a date panel change, on
 * Enter in the time field, or on permanent focus loss. readValue joins the date, formatted in the
 * date pattern, with the trimmed time text and parses the joined string with the combined pattern.
 * showValue splits a value back into the two parts. Both parts must be filled, or both left empty.
 */
package com.syratec.cc.ui.common.crmfieldtype;

import com.syratec.cc.datatype.common.formatter.DateFormatter;
import com.syratec.cc.datatype.common.formatter.DefaultValueTranslator;
import com.syratec.cc.datatype.common.validator.ValidatorFactory;
import com.syratec.cc.datatype.common.validator.exceptions.InvalidDateTimeException;
import com.syratec.cc.datatype.common.validator.exceptions.ValidateException;
import com.syratec.inf.interfaces.CRMFieldDataType;
import com.syratec.ui.DatePanel;
import com.syratec.util.Logger;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A date and time: the date is picked with a date panel, the time typed in the field's time
 * pattern, both in the local time zone (stored in GMT).
 */
public class DateTimeComponent extends BaseTypedComponent<Date> {

    private static final Logger LOG = new Logger(DateTimeComponent.class);

    private final DatePanel datePanel;
    /**
     * The time text field is 8 columns wide.
     */
    private final JTextField timeField = new JTextField(8);
    private final JPanel panel = new JPanel(new BorderLayout(5, 0));
    private final String dateFormat;
    private final String timeFormat;

    public DateTimeComponent(DatePanel.Mode mode, Date max, Date min, boolean isRequired, String dateFormat,
            String timeFormat, String defaultValue) {
        // The formatter parses "dateFormat timeFormat" joined by one space, which is exactly how
        // readValue rebuilds the text. Changing the separator in only one of the two places breaks
        // parsing.
        super(DateFormatter.getDateTimeFormatter(new SimpleDateFormat(dateFormat + " " + timeFormat)),
                ValidatorFactory.createDateTimeValidators(max, min, isRequired));
        this.dateFormat = dateFormat;
        this.timeFormat = timeFormat;
        datePanel = new DatePanel(mode, dateFormat);
        datePanel.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                valueEdited();
            }
        });
        timeField.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                valueEdited();
            }
        });
        timeField.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                // A temporary focus loss, such as a switch to another window, does not commit.
                if (!e.isTemporary()) {
                    valueEdited();
                }
            }
        });
        panel.setOpaque(false);
        panel.add(datePanel, BorderLayout.CENTER);
        panel.add(timeField, BorderLayout.EAST);
        if (defaultValue != null && !defaultValue.isEmpty()) {
            try {
                // No pattern is passed here, unlike in DateComponent, so the translator's own
                // DATE_TIME handling decides how the default is parsed.
                Date value = DefaultValueTranslator.convertToDate(defaultValue, CRMFieldDataType.DATE_TIME);
                setDefault(getFormatter().formatToDB(value));
            } catch (ParseException | IllegalArgumentException e) {
                LOG.warn("Invalid default date and time: " + defaultValue, e);
            }
        }
    }

    @Override
    protected Date readValue() throws ValidateException {
        Date date;
        try {
            date = datePanel.getDate();
        } catch (ParseException e) {
            // If the panel cannot parse its date text, the whole value fails. The message shows
            // both parts as typed.
            throw new InvalidDateTimeException(timeFormat, dateFormat, datePanel.getText() + " " + timeField.getText());
        }
        String time = timeField.getText().trim();
        // When both parts are blank, the value reads as null instead of raising an error.
        if (date == null && time.isEmpty()) {
            return null;
        }
        // Exactly one part filled is an error. For example, a date with an empty time throws
        // instead of taking some default time.
        if (date == null || time.isEmpty()) {
            throw new InvalidDateTimeException(timeFormat, dateFormat, datePanel.getText() + " " + time);
        }
        // The date is re-formatted in dateFormat and the trimmed time follows after one space. For
        // example, time text " 14:30 " under "HH:mm" becomes "<date text> 14:30", which is then
        // parsed with the combined pattern.
        return getFormatter().convertFromUI(new SimpleDateFormat(dateFormat).format(date) + " " + time);
    }

    @Override
    protected void showValue(Date value) {
        datePanel.setDate(value);
        // A new SimpleDateFormat uses the default time zone to show the time part. A null value
        // clears the time field.
        timeField.setText(value == null ? "" : new SimpleDateFormat(timeFormat).format(value));
    }

    @Override
    protected JComponent getEditor() {
        // The time field, not the date panel, is what the base class gets as the editor.
        return timeField;
    }

    public JComponent getComponent() {
        return panel;
    }

    public void setEditable(boolean editable) {
        datePanel.setEditable(editable);
        timeField.setEditable(editable);
    }
}
