package com.syratec.ui;

import com.syratec.util.Time;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.AbstractSpinnerModel;

/**
 * A spinner of a length of time, between a minimum and a maximum, moving by a step; the value is
 * shown in the format (a length, so read in GMT).
 */
public class SpinnerTimeModel extends AbstractSpinnerModel {

    private final long minimum;
    private final long maximum;
    private final long step;
    private long value;
    private DateFormat format = new SimpleDateFormat("HH:mm:ss");

    public SpinnerTimeModel(Time minimum, Time maximum, Time value, Time step) {
        this.minimum = minimum.asMilliSeconds();
        this.maximum = maximum.asMilliSeconds();
        this.value = value.asMilliSeconds();
        this.step = step.asMilliSeconds();
        // The value is a length, not an instant. Formatting in GMT shows 90000 ms as 00:01:30
        // whatever the local zone is.
        format.setTimeZone(Time.getGmtTz());
    }

    /** The format the value is shown in. */
    public void setFormat(DateFormat format) {
        // The format is cloned so the caller's object keeps its own zone. The clone's zone is then
        // set back to GMT.
        this.format = (DateFormat) format.clone();
        this.format.setTimeZone(Time.getGmtTz());
        fireStateChanged();
    }

    public Time getTime() {
        return new Time(value);
    }

    /** The value (a Time whose text is the value in the format). */
    public Object getValue() {
        // A ShownTime, so the spinner's text uses this model's format.
        return new ShownTime(value);
    }

    /** Takes a Time, kept between the minimum and the maximum. */
    public void setValue(Object value) {
        if (!(value instanceof Time)) {
            throw new IllegalArgumentException("Not a time: " + value);
        }
        // The value is clamped. With minimum 0 and maximum 60000, a Time of 90000 ms is kept as
        // 60000. Listeners hear only of a real change.
        long millis = Math.max(minimum, Math.min(maximum, ((Time) value).asMilliSeconds()));
        if (millis != this.value) {
            this.value = millis;
            fireStateChanged();
        }
    }

    public Object getNextValue() {
        // A step past the maximum is refused, not clamped. A null return tells the spinner there
        // is no next value.
        return value + step <= maximum ? new ShownTime(value + step) : null;
    }

    public Object getPreviousValue() {
        return value - step >= minimum ? new ShownTime(value - step) : null;
    }

    /** A time shown in the format of the model. */
    private final class ShownTime extends Time {
        private static final long serialVersionUID = 1L;

        ShownTime(long millis) {
            super(millis);
        }

        @Override
        public String toString() {
            return format.format(new Date(asMilliSeconds()));
        }
    }
}
