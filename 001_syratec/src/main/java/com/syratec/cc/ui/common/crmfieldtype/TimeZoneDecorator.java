package com.syratec.cc.ui.common.crmfieldtype;

import com.syratec.util.Time;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import javax.swing.JComponent;

/**
 * Lets a worksheet keep the time zone of a date-time or time answer: the wrapped component works
 * with GMT text in the pattern, the decorator with the same text in the local time zone followed
 * by its offset (pattern + "Z", e.g. "2020-01-02 03:04:05.678+0100"). Text without an offset is
 * taken as GMT.
 */
public class TimeZoneDecorator implements TypedComponent {

    private final TypedComponent component;
    private final String pattern;

    public TimeZoneDecorator(TypedComponent component, String pattern) {
        this.component = component;
        this.pattern = pattern;
    }

    /**
     * A new format is made on each call because SimpleDateFormat keeps parse state and is not
     * thread-safe, so no instance is ever shared.
     */
    private DateFormat gmt() {
        DateFormat format = new SimpleDateFormat(pattern);
        format.setTimeZone(Time.getGmtTz());
        return format;
    }

    /**
     * This is the same pattern plus the local offset. For example, 02:04:05.678 GMT becomes
     * "2020-01-02 03:04:05.678+0100" in a +0100 zone.
     */
    private DateFormat zoned() {
        DateFormat format = new SimpleDateFormat(pattern + "Z");
        format.setTimeZone(TimeZone.getDefault());
        return format;
    }

    /**
     * Null, empty and unparseable text are returned unchanged.
     */
    private String toZoned(String gmtText) {
        if (gmtText == null || gmtText.isEmpty()) {
            return gmtText;
        }
        try {
            return zoned().format(gmt().parse(gmtText));
        } catch (ParseException e) {
            return gmtText;
        }
    }

    /**
     * Text without an offset fails the zoned parse and reaches the component unchanged, so it is
     * read as GMT.
     */
    private String toGmt(String text) {
        if (text == null || text.isEmpty()) {
            return text;
        }
        try {
            Date date = zoned().parse(text);
            return gmt().format(date);
        } catch (ParseException e) {
            return text;
        }
    }

    public String getText() throws TypeException {
        return toZoned(component.getText());
    }

    public void setText(String value) throws TypeException {
        component.setText(toGmt(value));
    }

    public void addListener(final ValueChangeListener listener) {
        component.addListener(new Forwarder(listener));
    }

    /**
     * The new Forwarder finds the one that was registered because Forwarder equality and hash
     * follow the wrapped listener.
     */
    public void removeListener(ValueChangeListener listener) {
        component.removeListener(new Forwarder(listener));
    }

    public void setToolTipText(String toolTip) {
        component.setToolTipText(toolTip);
    }

    public JComponent getComponent() {
        return component.getComponent();
    }

    public void setEditable(boolean editable) {
        component.setEditable(editable);
    }

    public void setDisplayFormat(DisplayFormatGetter displayFormat) {
        component.setDisplayFormat(displayFormat);
    }

    public void clear() {
        component.clear();
    }

    /** Tells a listener the value in the local time zone; equal for the same listener. */
    private final class Forwarder implements ValueChangeListener {
        private final ValueChangeListener listener;

        Forwarder(ValueChangeListener listener) {
            this.listener = listener;
        }

        public void valueChanged(String newValue) {
            listener.valueChanged(toZoned(newValue));
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Forwarder && ((Forwarder) o).listener.equals(listener);
        }

        @Override
        public int hashCode() {
            return listener.hashCode();
        }
    }
}
