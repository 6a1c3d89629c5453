package com.syratec.inf.interfaces;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;

/**
 * A contact (CRM record): its id, its creation and modification times and its field values by
 * field name. A value used as an update holds only the fields to change, where an empty value
 * clears the field. The phone numbers are the fields named in NUMBER_FIELDS; with each the DNC
 * status read for it may be kept.
 */
public class CRMRecordValue implements CRMRecord, Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    /** The phone number fields, in their order. */
    public static final String[] NUMBER_FIELDS = { "number1", "number2", "number3" };

    /** The fields every contact table has. */
    public static final String[] DEFAULT_COLS = {
        "number1", "number2", "number3", "first_name", "last_name", "company", "street", "city", "state", "zip" };

    private Long recordID;
    private long creationTime;
    private long modificationTime;
    /**
     * Raw map of field name to value; getAttribute casts to String, so a non-String put through
     * getAttributes fails there with a ClassCastException.
     */
    @SuppressWarnings("rawtypes")
    private HashMap attributes = new HashMap();
    /**
     * One slot per phone number field, in the order of NUMBER_FIELDS; null means no DNC status was
     * read for that number.
     */
    private Boolean[] numberDncStatus = new Boolean[NUMBER_FIELDS.length];

    public CRMRecordValue() {
    }

    public CRMRecordValue(Long recordID) {
        this.recordID = recordID;
    }

    public CRMRecordValue(long recordID) {
        this.recordID = Long.valueOf(recordID);
    }

    @Override
    public Long getRecordID() {
        return recordID;
    }

    public void setRecordID(Long recordID) {
        this.recordID = recordID;
    }

    public void setRecordID(long recordID) {
        this.recordID = Long.valueOf(recordID);
    }

    @Override
    public long getCreationTime() {
        return creationTime;
    }

    public void setCreationTime(long creationTime) {
        this.creationTime = creationTime;
    }

    @Override
    public long getModificationTime() {
        return modificationTime;
    }

    public void setModificationTime(long modificationTime) {
        this.modificationTime = modificationTime;
    }

    /**
     * The field values by field name; the map itself, so changes to it change the record.
     */
    @SuppressWarnings("rawtypes")
    public Map getAttributes() {
        return attributes;
    }

    public String getAttribute(String name) {
        // A ClassCastException if the stored value is not a String.
        return (String) attributes.get(name);
    }

    @SuppressWarnings("unchecked")
    public void setAttribute(String name, String value) {
        attributes.put(name, value);
    }

    @Override
    public String getField(String name) {
        return getAttribute(name);
    }

    public void setField(String name, String value) {
        setAttribute(name, value);
    }

    /**
     * The names of the fields the record holds (a live view).
     */
    @SuppressWarnings("unchecked")
    public Set<String> getFields() {
        return attributes.keySet();
    }

    public boolean isEmpty() {
        return attributes.isEmpty();
    }

    /**
     * The summed length of all field values.
     */
    public long getFieldsTotalLength() {
        long length = 0;
        // Each value counts by the length of its toString; nulls add nothing. For example, "Ann"
        // and "Lee" give 6.
        for (Object value : attributes.values()) {
            if (value != null) {
                length += value.toString().length();
            }
        }
        return length;
    }

    @Override
    public String getNumber(int index) {
        // The index must be 0 to 2; any other index throws ArrayIndexOutOfBoundsException.
        return getField(NUMBER_FIELDS[index]);
    }

    /**
     * The name of the phone number field holding the number (compared without surrounding
     * blanks); null when none does.
     */
    public String getFieldNameForNumber(String number) {
        if (number == null) {
            return null;
        }
        // Both sides are trimmed, so " 555" matches a stored "555 ". The first match in number1,
        // number2, number3 order wins.
        String wanted = number.trim();
        for (String field : NUMBER_FIELDS) {
            String value = getField(field);
            if (value != null && value.trim().equals(wanted)) {
                return field;
            }
        }
        return null;
    }

    /**
     * Keeps the DNC status read for the index-th phone number.
     */
    public void setNumberDncStatus(int index, Boolean inDnc) {
        // The same 0 to 2 index range as getNumber.
        numberDncStatus[index] = inDnc;
    }

    public void setNumberDncStatus(int index, boolean inDnc) {
        numberDncStatus[index] = Boolean.valueOf(inDnc);
    }

    public void setNumberDncStatusForAll(boolean inDnc) {
        // Every slot gets the same Boolean.
        Arrays.fill(numberDncStatus, Boolean.valueOf(inDnc));
    }

    /**
     * How a contact is shown to people: its first and last name, else its company, else its
     * first phone number.
     */
    public static String displayForRecord(CRMRecordValue record) {
        // A null record gives null, since there is no number to fall back on either.
        return displayForRecord(record, record == null ? null : record.getField(NUMBER_FIELDS[0]));
    }

    /**
     * As displayForRecord(record), with the given number shown when the contact has neither name
     * nor company.
     */
    public static String displayForRecord(CRMRecordValue record, String number) {
        if (record == null) {
            return number;
        }
        String first = trimToNull(record.getField("first_name"));
        String last = trimToNull(record.getField("last_name"));
        if (first != null || last != null) {
            // For example, first "Ann" with no last name gives "Ann", and both give "Ann Lee".
            // Blank names count as missing.
            return first == null ? last : last == null ? first : first + " " + last;
        }
        String company = trimToNull(record.getField("company"));
        // The number is returned as given, even when null or blank.
        return company != null ? company : number;
    }

    private static String trimToNull(String s) {
        if (s == null) {
            return null;
        }
        s = s.trim();
        // Blank strings become null, so " " counts as no value.
        return s.isEmpty() ? null : s;
    }

    /**
     * Id, times, every field (sorted by name) and the DNC statuses.
     */
    @SuppressWarnings("unchecked")
    public String toDebugString() {
        // TreeMap sorts by name so the output is stable; it needs non-null keys of one comparable
        // type, or it throws.
        return "CRMRecordValue[id=" + recordID + ", created=" + creationTime + ", modified=" + modificationTime
            + ", fields=" + new TreeMap<Object, Object>(attributes) + ", dnc=" + Arrays.toString(numberDncStatus) + "]";
    }

    /**
     * A copy with its own field map.
     */
    @Override
    public Object clone() {
        try {
            CRMRecordValue copy = (CRMRecordValue) super.clone();
            // The field map and the DNC array are copied, so changing the copy does not touch the
            // original; the values themselves are shared.
            copy.attributes = (HashMap<?, ?>) attributes.clone();
            copy.numberDncStatus = numberDncStatus.clone();
            return copy;
        } catch (CloneNotSupportedException e) {
            // Unreachable while the class is Cloneable; wrapped so clone declares no checked
            // exception.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Equal when id and fields are.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof CRMRecordValue)) {
            return false;
        }
        CRMRecordValue other = (CRMRecordValue) o;
        // Times and DNC statuses are ignored, so two reads of a contact with the same fields are
        // equal.
        return Objects.equals(recordID, other.recordID) && attributes.equals(other.attributes);
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals; the map is mutable, so a record changed while in a hash
        // set or map is no longer found.
        return Objects.hash(recordID, attributes);
    }

    @Override
    public String toString() {
        // Only the id, so field values stay out of logs.
        return "CRMRecordValue[id=" + recordID + "]";
    }
}
