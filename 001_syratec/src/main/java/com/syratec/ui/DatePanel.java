/*
 * Edits an optional date in one of two modes fixed at construction: a JSpinner with a date editor
 * in the pattern, or month, day and year combo boxes. Only the fields of the chosen mode are
 * created and the others stay null, so every method branches on mode first. getDate parses what is
 * shown, and setDate displays a date while the updating flag silences listeners. fireChanged
 * reports user edits to the change listeners.
 */
package com.syratec.ui;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerDateModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

/**
 * A date that may be empty: typed in the pattern into a spinner, or picked with day, month and
 * year boxes (each with an empty entry). Change listeners hear each date the user commits.
 */
public class DatePanel extends JPanel {

    private static final long serialVersionUID = 1L;
    /**
     * The year box spans the current year minus and plus this, so for a current year Y it holds
     * Y-100 to Y+100: 201 years after the blank entry.
     */
    private static final int YEARS_AROUND = 100;

    /** How the date is edited. */
    public enum Mode {
        /** Typed into a spinner in the pattern; the arrows step the part under the caret. */
        EDITABLE_SPINNER,
        /** Picked with day, month and year boxes. */
        WIDGETS
    }

    private final Mode mode;
    private final String pattern;
    private final EventListenerList changeListeners = new EventListenerList();
    /**
     * Set only in EDITABLE_SPINNER mode, like spinnerText; the three combo boxes are set only in
     * WIDGETS mode.
     */
    private JSpinner spinner;
    private JFormattedTextField spinnerText;
    private JComboBox<String> day;
    private JComboBox<String> month;
    private JComboBox<String> year;
    /**
     * True while setDate runs, so the component events it triggers are not reported as user
     * changes.
     */
    private boolean updating;

    public DatePanel(Mode mode, String pattern) {
        super(new FlowLayout(FlowLayout.LEFT, 3, 0));
        this.mode = mode;
        this.pattern = pattern;
        setOpaque(false);
        if (mode == Mode.EDITABLE_SPINNER) {
            spinner = new JSpinner(new SpinnerDateModel());
            spinner.setEditor(new JSpinner.DateEditor(spinner, pattern));
            spinnerText = ((JSpinner.DefaultEditor) spinner.getEditor()).getTextField();
            // PERSIST keeps typed text when focus leaves, even if it is not a valid date, so
            // getDate can report it as a parse error and empty text stays empty.
            spinnerText.setFocusLostBehavior(JFormattedTextField.PERSIST);
            spinnerText.setColumns(Math.max(8, pattern.length()));
            // The text starts empty although the SpinnerDateModel holds the current time; getDate
            // reads the text, so the panel starts with no date.
            spinnerText.setText("");
            spinner.addChangeListener(new ChangeListener() {
                public void stateChanged(ChangeEvent e) {
                    fireChanged();
                }
            });
            spinnerText.addFocusListener(new FocusAdapter() {
                @Override
                public void focusLost(FocusEvent e) {
                    // Temporary focus loss, for example to a popup, is ignored; only a permanent
                    // loss counts as a commit.
                    if (!e.isTemporary()) {
                        fireChanged();
                    }
                }
            });
            add(spinner);
        } else {
            day = new JComboBox<String>();
            // Index 0 of each box is the empty entry, so a day's index equals its day number and a
            // month's index minus one equals its Calendar month.
            day.addItem("");
            for (int d = 1; d <= 31; d++) {
                day.addItem(String.valueOf(d));
            }
            month = new JComboBox<String>();
            month.addItem("");
            // getMonths returns thirteen entries, the last one empty for thirteen-month calendars,
            // so the loop takes only the first twelve.
            String[] names = new DateFormatSymbols().getMonths();
            for (int m = 0; m < 12; m++) {
                month.addItem(names[m]);
            }
            year = new JComboBox<String>();
            year.addItem("");
            int now = Calendar.getInstance().get(Calendar.YEAR);
            for (int y = now - YEARS_AROUND; y <= now + YEARS_AROUND; y++) {
                year.addItem(String.valueOf(y));
            }
            ActionListener changed = new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    fireChanged();
                }
            };
            day.addActionListener(changed);
            month.addActionListener(changed);
            year.addActionListener(changed);
            // Shown in month, day, year order, which getText follows.
            add(month);
            add(day);
            add(year);
        }
    }

    public Mode getMode() {
        return mode;
    }

    /** The part that takes the typing (the spinner's text, or the month box). */
    public JComponent getEditor() {
        return mode == Mode.EDITABLE_SPINNER ? spinnerText : month;
    }

    /** The date as shown (null when empty); throws when the text is not a date. */
    public Date getDate() throws ParseException {
        if (mode == Mode.EDITABLE_SPINNER) {
            String text = spinnerText.getText().trim();
            if (text.isEmpty()) {
                return null;
            }
            SimpleDateFormat format = new SimpleDateFormat(pattern);
            // Strict parsing rejects impossible values such as a 13th month rather than rolling
            // them over.
            format.setLenient(false);
            return format.parse(text);
        }
        // All three boxes empty means no date; a mix of empty and filled boxes throws below.
        boolean none = day.getSelectedIndex() <= 0 && month.getSelectedIndex() <= 0 && year.getSelectedIndex() <= 0;
        if (none) {
            return null;
        }
        if (day.getSelectedIndex() <= 0 || month.getSelectedIndex() <= 0 || year.getSelectedIndex() <= 0) {
            throw new ParseException(getText(), 0);
        }
        Calendar c = Calendar.getInstance();
        // clear() removes the time of day, so the result is midnight local time on that date.
        c.clear();
        c.setLenient(false);
        // For example, month index 4 gives Calendar month 3 (April), and day index 31 gives day
        // 31.
        c.set(Integer.parseInt((String) year.getSelectedItem()), month.getSelectedIndex() - 1, day.getSelectedIndex());
        try {
            // With lenient off, a day that does not exist in the month, such as 31 in April, is
            // found only when getTime computes the fields and throws IllegalArgumentException;
            // that is turned into a ParseException.
            return c.getTime();
        } catch (IllegalArgumentException e) {
            throw new ParseException(getText(), 0);
        }
    }

    /** The date as text (for messages). */
    public String getText() {
        if (mode == Mode.EDITABLE_SPINNER) {
            return spinnerText.getText();
        }
        // Month name, day and year separated by spaces; a blank box adds an empty part.
        return month.getSelectedItem() + " " + day.getSelectedItem() + " " + year.getSelectedItem();
    }

    /** Shows the date (null empties the panel); listeners hear nothing. */
    public void setDate(Date date) {
        // Suppresses fireChanged for the spinner change and combo action events caused here; the
        // finally block clears the flag even if a set throws.
        updating = true;
        try {
            if (mode == Mode.EDITABLE_SPINNER) {
                if (date == null) {
                    spinnerText.setText("");
                } else {
                    spinner.setValue(date);
                    spinnerText.setText(new SimpleDateFormat(pattern).format(date));
                }
            } else if (date == null) {
                day.setSelectedIndex(0);
                month.setSelectedIndex(0);
                year.setSelectedIndex(0);
            } else {
                Calendar c = Calendar.getInstance();
                c.setTime(date);
                String y = String.valueOf(c.get(Calendar.YEAR));
                // A year outside the prebuilt range is appended at the end, after which the box is
                // no longer in order.
                if (((javax.swing.DefaultComboBoxModel<String>) year.getModel()).getIndexOf(y) < 0) {
                    year.addItem(y);
                }
                year.setSelectedItem(y);
                // Plus one skips the blank entry at index 0; the day index needs no shift.
                month.setSelectedIndex(c.get(Calendar.MONTH) + 1);
                day.setSelectedIndex(c.get(Calendar.DAY_OF_MONTH));
            }
        } finally {
            updating = false;
        }
    }

    public void setEditable(boolean editable) {
        if (mode == Mode.EDITABLE_SPINNER) {
            spinner.setEnabled(editable);
            spinnerText.setEditable(editable);
        } else {
            day.setEnabled(editable);
            month.setEnabled(editable);
            year.setEnabled(editable);
        }
    }

    public void addChangeListener(ChangeListener listener) {
        changeListeners.add(ChangeListener.class, listener);
    }

    public void removeChangeListener(ChangeListener listener) {
        changeListeners.remove(ChangeListener.class, listener);
    }

    private void fireChanged() {
        // Returns without notifying while setDate runs. Otherwise each listener gets one event
        // whose source is this panel; getListeners returns a copy, so a listener may remove itself
        // during the call.
        if (updating) {
            return;
        }
        ChangeEvent event = new ChangeEvent(this);
        for (ChangeListener listener : changeListeners.getListeners(ChangeListener.class)) {
            listener.stateChanged(event);
        }
    }
}
