/*
 * Holds one dialing rule as a mutable, serializable value object with a Long id, a name, a Long
 * type, a fieldValues string and optional start and end date-time Longs. Instances are built
 * empty, from all six fields, or copied from another instance, then changed through setters that
 * check nothing. equals needs matching non-null ids on both sides and then calls isIdentical on
 * the other fields, and hashCode combines the id with those same fields, so equal objects hash
 * alike.
 */
package com.syratec.cc.interfaces;

import com.syratec.inf.interfaces.NamedIdObject;
import com.syratec.inf.interfaces.NamedValue;

import java.io.Serializable;

/**
 * Every field is a reference type and may be null, so each comparison and hash step below is
 * written to handle null.
 */
public class DialingRuleValue
    extends NamedValue
    implements Serializable, NamedIdObject<Long>
{
    private Long id;
    private String name;
    private Long type;
    private String fieldValues;
    /**
     * Boxed Longs, so a missing bound can be null; nothing here checks that the start comes before
     * the end.
     */
    private Long startDateTime;
    private Long endDateTime;

    /**
     * Leaves all six fields null, so the new object has no identity until setId is called.
     */
    public DialingRuleValue()
    {
    }

    public DialingRuleValue(Long id, String name, Long type, String fieldValues, Long startDateTime, Long endDateTime)
    {
        this.id = id;
        this.name = name;
        this.type = type;
        this.fieldValues = fieldValues;
        this.startDateTime = startDateTime;
        this.endDateTime = endDateTime;
    }

    /**
     * Copies references, but every field is an immutable Long or String, so the copy is fully
     * independent of the source; a null argument throws NullPointerException.
     */
    public DialingRuleValue(DialingRuleValue otherValue)
    {
        this.id = otherValue.id;
        this.name = otherValue.name;
        this.type = otherValue.type;
        this.fieldValues = otherValue.fieldValues;
        this.startDateTime = otherValue.startDateTime;
        this.endDateTime = otherValue.endDateTime;
    }

    /**
     * Get the id value.
     */
    @Override
    public Long getId()
    {
        return id;
    }

    /**
     * Set the id value.
     */
    public void setId(Long id)
    {
        this.id = id;
    }

    /**
     * Get the name value.
     */
    @Override
    public String getName()
    {
        return name;
    }

    /**
     * Set the name value.
     */
    @Override
    public void setName(String name)
    {
        this.name = name;
    }

    /**
     * Get the type value.
     */
    public Long getType()
    {
        return type;
    }

    /**
     * Set the type value.
     */
    public void setType(Long type)
    {
        this.type = type;
    }

    /**
     * Get the fieldValues value.
     */
    public String getFieldValues()
    {
        return fieldValues;
    }

    /**
     * Set the fieldValues value.
     */
    public void setFieldValues(String fieldValues)
    {
        this.fieldValues = fieldValues;
    }

    /**
     * Get the startDateTime value.
     */
    public Long getStartDateTime()
    {
        return startDateTime;
    }

    /**
     * Set the startDateTime value.
     */
    public void setStartDateTime(Long startDateTime)
    {
        this.startDateTime = startDateTime;
    }

    /**
     * Get the endDateTime value.
     */
    public Long getEndDateTime()
    {
        return endDateTime;
    }

    /**
     * Set the endDateTime value.
     */
    public void setEndDateTime(Long endDateTime)
    {
        this.endDateTime = endDateTime;
    }

    @Override
    public String toString()
    {
        // Lists the six fields as name=value pairs inside braces and prints null for missing
        // values, for example {id=3 name=r type=null fieldValues=null startDateTime=null
        // endDateTime=null}.
        StringBuilder out = new StringBuilder(256);
        out.append('{');
        out.append("id=");
        out.append(getId());
        out.append(" ");
        out.append("name=");
        out.append(getName());
        out.append(" ");
        out.append("type=");
        out.append(getType());
        out.append(" ");
        out.append("fieldValues=");
        out.append(getFieldValues());
        out.append(" ");
        out.append("startDateTime=");
        out.append(getStartDateTime());
        out.append(" ");
        out.append("endDateTime=");
        out.append(getEndDateTime());
        out.append('}');
        return out.toString();
    }

    protected boolean hasIdentity()
    {
        return this.id != null;
    }

    @Override
    public boolean equals(Object other)
    {
        if (this == other) {
            return true;
        } else {
            // Without an id, a distinct object is never equal even when its contents match; only
            // the same reference passes.
            if (!hasIdentity()) {
                return false;
            }
            if (!(other instanceof DialingRuleValue)) {
                return false;
            }
            final DialingRuleValue that = (DialingRuleValue) other;
            if (!that.hasIdentity()) {
                return false;
            }
            // Both ids are known to be non-null here, so the outcome is id.equals followed by
            // isIdentical on the remaining fields.
            boolean lEquals = true;
            if (this.id == null) {
                lEquals = lEquals && (that.id == null);
            } else {
                lEquals = lEquals && this.id.equals(that.id);
            }
            lEquals = lEquals && this.isIdentical(that);
            return lEquals;
        }
    }

    /**
     * Ignores id, so a value with no id can match a stored one with the same content; each field
     * counts null against null as equal and otherwise uses equals.
     */
    public boolean isIdentical(Object other)
    {
        if (!(other instanceof DialingRuleValue)) {
            return false;
        }
        final DialingRuleValue that = (DialingRuleValue) other;
        boolean lEquals = true;
        if (this.name == null) {
            lEquals = lEquals && (that.name == null);
        } else {
            lEquals = lEquals && this.name.equals(that.name);
        }
        if (this.type == null) {
            lEquals = lEquals && (that.type == null);
        } else {
            lEquals = lEquals && this.type.equals(that.type);
        }
        if (this.fieldValues == null) {
            lEquals = lEquals && (that.fieldValues == null);
        } else {
            lEquals = lEquals && this.fieldValues.equals(that.fieldValues);
        }
        if (this.startDateTime == null) {
            lEquals = lEquals && (that.startDateTime == null);
        } else {
            lEquals = lEquals && this.startDateTime.equals(that.startDateTime);
        }
        if (this.endDateTime == null) {
            lEquals = lEquals && (that.endDateTime == null);
        } else {
            lEquals = lEquals && this.endDateTime.equals(that.endDateTime);
        }
        return lEquals;
    }

    @Override
    public int hashCode()
    {
        // Uses the same 17/37 scheme as DialProfileValue: with only id 1 set, the first step gives
        // 37 * 17 + 1 = 630, and each of the five null fields then multiplies by 37 and adds 0.
        int result = 17;
        result = 37 * result + ((this.id != null) ? this.id.hashCode() : 0);
        result = 37 * result + ((this.name != null) ? this.name.hashCode() : 0);
        result = 37 * result + ((this.type != null) ? this.type.hashCode() : 0);
        result = 37 * result + ((this.fieldValues != null) ? this.fieldValues.hashCode() : 0);
        result = 37 * result + ((this.startDateTime != null) ? this.startDateTime.hashCode() : 0);
        result = 37 * result + ((this.endDateTime != null) ? this.endDateTime.hashCode() : 0);
        return result;
    }
}
