package com.syratec.cc.ui.common;

import com.syratec.constants.client.UserFormatConstants;

/** How a time is shown to the user: a length, a time of day, or a date with the time. */
public enum DateTimeFormat {
    /** A length (h:mm:ss). */
    LENGTH(UserFormatConstants.CALL_LENGTH_STRING),
    /** A time of day. */
    TIME_OF_DAY(UserFormatConstants.TIME_STRING),
    /** A short date and time. */
    SHORT(UserFormatConstants.REPORT_DATE_FORMAT + " " + UserFormatConstants.TIME_STRING),
    /** A medium date and time. */
    MEDIUM(UserFormatConstants.MED_TIME_STRING);

    private final String userFormat;

    DateTimeFormat(String userFormat) {
        this.userFormat = userFormat;
    }

    /** The pattern the user's format takes. */
    public String getUserFormat() {
        return userFormat;
    }

    /** Whether the value is a point in time (and not a length). */
    public boolean isPointInTime() {
        // Only a length is not a point in time. Under LENGTH, a column gives a number of
        // milliseconds to the formatter as it is, not as a Date.
        return this != LENGTH;
    }
}
