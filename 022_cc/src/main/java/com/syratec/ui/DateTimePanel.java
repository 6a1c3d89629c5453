package com.syratec.ui;

import java.awt.FlowLayout;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerDateModel;

/** A date and a time of day, edited with spinners; getDate() gives them as one calendar. */
public class DateTimePanel extends JPanel {

    /**
     * Each spinner has its own model holding a full Date. getDate() takes only the date part of
     * one and the time part of the other.
     */
    private final SpinnerDateModel dateModel = new SpinnerDateModel();
    private final SpinnerDateModel timeModel = new SpinnerDateModel();

    public DateTimePanel() {
        super(new FlowLayout(FlowLayout.LEFT, 5, 0));
        JSpinner date = new JSpinner(dateModel);
        // The patterns come from the default locale's medium date and short time formats. The
        // casts require those formats to be SimpleDateFormat instances.
        date.setEditor(new JSpinner.DateEditor(date, ((java.text.SimpleDateFormat) java.text.DateFormat
                .getDateInstance(java.text.DateFormat.MEDIUM)).toPattern()));
        JSpinner time = new JSpinner(timeModel);
        time.setEditor(new JSpinner.DateEditor(time, ((java.text.SimpleDateFormat) java.text.DateFormat
                .getTimeInstance(java.text.DateFormat.SHORT)).toPattern()));
        add(date);
        add(time);
        setDate(System.currentTimeMillis());
    }

    /** Shows the given time (milliseconds since the epoch). */
    public void setDate(long time) {
        dateModel.setValue(new Date(time));
        timeModel.setValue(new Date(time));
    }

    /** The date of the date spinner at the time of day of the time spinner (seconds cleared). */
    public Calendar getDate() {
        // Both calendars use the default time zone. Example: the date spinner on day D and the
        // time spinner at 14:37:52 give D at 14:37:00.000.
        Calendar date = Calendar.getInstance();
        date.setTime(dateModel.getDate());
        Calendar time = Calendar.getInstance();
        time.setTime(timeModel.getDate());
        date.set(Calendar.HOUR_OF_DAY, time.get(Calendar.HOUR_OF_DAY));
        date.set(Calendar.MINUTE, time.get(Calendar.MINUTE));
        date.set(Calendar.SECOND, 0);
        date.set(Calendar.MILLISECOND, 0);
        return date;
    }
}
