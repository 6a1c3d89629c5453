package com.syratec.cc.interfaces;

import java.io.Serializable;
import java.util.TimeZone;

/**
 * One part of the file name pattern of recordings, as the administrator edits it: the kind of
 * part, the text of a constant part, and the time zone of a date or time part.
 */
public class RecordingFileNameItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private final RecordingPathMatterId type;
    private final String constantValue;
    /**
     * May be null; toString then leaves it out.
     */
    private final TimeZone timeZone;

    public RecordingFileNameItem(RecordingPathMatterId type, String constantValue, TimeZone timeZone) {
        this.type = type;
        this.constantValue = constantValue;
        this.timeZone = timeZone;
    }

    public RecordingPathMatterId getType() {
        return type;
    }

    public String getConstantValue() {
        return constantValue;
    }

    public TimeZone getTimeZone() {
        return timeZone;
    }

    @Override
    public String toString() {
        // Only the parts that are set are printed; the time zone by its ID.
        return "RecordingFileNameItem[" + type + (constantValue != null ? ", " + constantValue : "")
                + (timeZone != null ? ", " + timeZone.getID() : "") + "]";
    }
}
