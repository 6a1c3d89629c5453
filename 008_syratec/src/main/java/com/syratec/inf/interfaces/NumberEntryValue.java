/*
 * Serializable value object for one numbers-table entry: the number, a state code and a
 * modification time. Constructors fill missing values with -1, or null for the number, and a flag
 * records whether setModified has been called.
 */
package com.syratec.inf.interfaces;

import com.syratec.constants.client.nt.MessageConstants;

import java.text.MessageFormat;
import java.util.Date;

@SuppressWarnings("serial")
public final class NumberEntryValue
        implements
            java.io.Serializable {

    static final long serialVersionUID = 20060117L;

    protected long modified;
    protected String number;
    protected int state;
    /**
     * Stays false after any constructor, even when a modified time is passed in; only setModified
     * sets it.
     */
    private boolean modifiedHasBeenSet;

    public NumberEntryValue() {
        this(-1, null, -1);
    }

    public NumberEntryValue(String number) {
        this(-1, number, -1);
    }

    public NumberEntryValue(String number, int state) {
        this(-1, number, state);
    }

    public NumberEntryValue(long modified, String number, int state) {
        modifiedHasBeenSet = false;
        this.modified = modified;
        this.number = number;
        this.state = state;
    }

    public long getModified() {
        return modified;
    }

    public void setModified(long modified) {
        this.modified = modified;
        modifiedHasBeenSet = true;
    }

    public boolean modifiedHasBeenSet() {
        return modifiedHasBeenSet;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String value) {
        number = value;
    }

    public int getState() {
        return state;
    }

    public void setState(int value) {
        state = value;
    }

    /**
     * Passes the time twice, once as a Date for display and once as the raw millisecond string;
     * the default -1 is still turned into a Date.
     */
    public String toString() {
        return MessageFormat.format(MessageConstants.MSG_NUMBER_ENTRY,
                                    new Object[]{new Date(modified), Long.toString(modified), number, Integer.toString(state)});
    }

}
