/*
 * Wraps a SpeedDialValue so it can serve as a NamedValue and NamedIdObject. Each accessor reads or
 * writes the wrapped value, which the constructor stores by reference, so changes through the
 * adapter show in getValue() and the reverse.
 */
package com.syratec.cc.interfaces;

import com.syratec.inf.interfaces.NamedIdObject;
import com.syratec.inf.interfaces.NamedValue;

public class SpeedDialAdapter
    extends NamedValue
    implements NamedIdObject<Long>
{
    private final SpeedDialValue value;

    public SpeedDialAdapter()
    {
        // The no-arg constructor wraps a fresh SpeedDialValue, giving the accessors a non-null
        // value to delegate to.
        this(new SpeedDialValue());
    }

    public SpeedDialAdapter(SpeedDialValue value)
    {
        this.value = value;
    }

    public Long getId()
    {
        return value.getId();
    }

    public String getCode()
    {
        return value.getCode();
    }

    public void setCode(String code)
    {
        value.setCode(code);
    }

    public String getNumber()
    {
        return value.getNumber();
    }

    public void setNumber(String number)
    {
        value.setNumber(number);
    }

    public String getDescription()
    {
        return value.getDescription();
    }

    public void setDescription(String description)
    {
        value.setDescription(description);
    }

    /**
     * The name is the code: getName and setName go through the code, so renaming changes the code.
     */
    public String getName()
    {
        return value.getCode();
    }

    public void setName(String name)
    {
        value.setCode(name);
    }

    public SpeedDialValue getValue()
    {
        return value;
    }

    /**
     * Prints only the superclass's toString, not the wrapped value's fields.
     */
    public String toString()
    {
        return "SpeedDialAdapter [" + super.toString() + "]";
    }

    public int hashCode()
    {
        // Hashes only the wrapped value: 31 * 1 + value.hashCode(), or 31 when value is null.
        final int PRIME = 31;
        int result = 1;
        result = PRIME * result + (value == null ? 0 : value.hashCode());
        return result;
    }

    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        // super.equals runs before the class check. After it, equality needs the wrapped values to
        // be equal or both null.
        if (!super.equals(obj))
            return false;
        if (getClass() != obj.getClass())
            return false;
        SpeedDialAdapter other = (SpeedDialAdapter)obj;
        if (value == null)
        {
            if (other.value != null)
                return false;
        }
        else if (!value.equals(other.value))
            return false;
        return true;
    }
}
