package com.syratec.cc.ui.common;

import com.syratec.inf.interfaces.UserFormatter;
import com.syratec.ui.tables.DefaultColumnDescription;

import java.util.Date;

import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

/**
 * A column of times: sorted by the time, shown in the user's format (a number of milliseconds is a
 * point in time for a date format).
 */
public abstract class DateTimeUserFormatColumn<T, V extends Comparable<? super V>> extends DefaultColumnDescription<T, V> {

    private final UserFormatter formatter;
    private final DateTimeFormat format;

    protected DateTimeUserFormatColumn(String title, UserFormatter formatter, DateTimeFormat format) {
        super(title);
        this.formatter = formatter;
        this.format = format;
    }

    protected abstract V getValue(T value);

    @Override
    public V translate(T value) {
        // Sorting uses the raw value, not the text shown.
        return getValue(value);
    }

    /** The value as the user sees it. */
    public String format(T row) {
        // A null row or value shows as empty text.
        V value = row == null ? null : getValue(row);
        if (value == null) {
            return "";
        }
        // Under a date format, a number is milliseconds since the epoch: 60000 is one minute past
        // it.
        Object shown = value instanceof Number && format.isPointInTime() ? new Date(((Number) value).longValue()) : value;
        return formatter.format(shown, format.getUserFormat());
    }

    @Override
    public TableCellRenderer getCellRenderer() {
        return new DefaultTableCellRenderer() {
            @Override
            @SuppressWarnings("unchecked")
            protected void setValue(Object value) {
                setText(format((T) value));
            }
        };
    }
}
