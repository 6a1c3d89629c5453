package com.syratec.ivr.common.util.systeminfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Walks the records found by a system info lookup. The cursor starts before the first record
 * (position -1); a subclass decides which positions it can move to and reads the fields of the
 * current record.
 */
public abstract class Cursor {

    protected final String[] fields;

    protected final FieldInfo[] fieldInfos;

    /** The current position; -1 before the first record. */
    protected int index = -1;

    protected Cursor(String[] fields, FieldInfo[] fieldInfos) {
        this.fields = fields;
        this.fieldInfos = fieldInfos;
    }

    public abstract int size();

    /**
     * The id of the current record.
     */
    public abstract Long getId();

    public abstract DataTypes getType(String field);

    public abstract Long getAsLong(String field);

    public abstract String getAsString(String field);

    public Long[] getAsLongArray(String field) {
        // Subclasses holding list fields override this; otherwise reading one as a list fails.
        throw new IllegalArgumentException("Field " + field + " cannot be read as a list of numbers");
    }

    public String[] getAsStringArray(String field) {
        throw new IllegalArgumentException("Field " + field + " cannot be read as a list of texts");
    }

    /**
     * Whether the cursor can go to the position; any record of the result by default.
     */
    protected boolean canMove(int position) {
        // Subclasses may narrow this, but the default never allows a position past the last
        // record.
        return position >= 0 && position < size();
    }

    public String[] getFields() {
        return fields;
    }

    public boolean hasField(String field) {
        return getFieldIndex(field) >= 0;
    }

    protected int getFieldIndex(String field) {
        return fields == null ? -1 : Arrays.asList(fields).indexOf(field);
    }

    public int getPosition() {
        return index;
    }

    /**
     * Goes to the position; a negative position goes back before the first record.
     *
     * @return false, leaving the cursor where it is, when the position cannot be reached
     */
    public boolean moveTo(int position) {
        // Any negative position means "before the first record" and always succeeds.
        if (position < 0) {
            index = -1;
            return true;
        }
        if (!canMove(position)) {
            return false;
        }
        index = position;
        return true;
    }

    /**
     * Goes to the next record.
     *
     * @return false after the last record
     */
    public boolean next() {
        // On the last record this returns false and the cursor stays on that record.
        return moveTo(index + 1);
    }

    /**
     * Goes back before the first record.
     */
    public void reset() {
        index = -1;
    }

    /**
     * The value of the field in the current record, read the way its type is held.
     */
    public Object getValue(String field) {
        // Types not listed here, DATE and TIME among them, are read with getAsLong.
        switch (getType(field)) {
            case STRING:
                return getAsString(field);
            case LONG_ARRAY:
            case SKILLS:
            case CAMPAIGNS:
                return getAsLongArray(field);
            case STRING_ARRAY:
                return getAsStringArray(field);
            default:
                return getAsLong(field);
        }
    }

    /**
     * The values of the field in every record; the cursor is back at its position afterwards.
     */
    public List<Object> getAllValues(String field) {
        // The position is saved, because the walk below moves the cursor. If it can no longer be
        // reached afterwards, the cursor stays on the last record.
        int position = index;
        List<Object> result = new ArrayList<Object>();
        // Resetting first makes the walk start at the first record wherever the cursor stood.
        reset();
        while (next()) {
            result.add(getValue(field));
        }
        moveTo(position);
        return result;
    }
}
