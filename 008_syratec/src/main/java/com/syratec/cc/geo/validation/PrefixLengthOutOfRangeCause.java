package com.syratec.cc.geo.validation;

import com.syratec.cc.geo.common.MessageConstants;
import com.google.common.base.Preconditions;

import org.apache.commons.lang.math.IntRange;

/**
 * Cause instances which describe cause as not matching prefix len category.
 */
public class PrefixLengthOutOfRangeCause extends Cause {
    private final String prefixName;
    private final String prefixValue;
    private final IntRange range;

    /**
     * Creates instance of the cause which describes length of prefix not matching to {@code range}.
     *
     * @param category    a category of the cause.
     * @param prefixName  a name of prefix failed validation.
     * @param prefixValue a value of prefix failed validation.
     * @param range       a range prefix must fit in.
     */
    private PrefixLengthOutOfRangeCause(Category category, String prefixName, String prefixValue, IntRange range) {
        // The description is derived from name, value and range, so two causes with equal fields
        // also have equal base descriptions.
        super(category, MessageConstants.prefixLengthOutOfRange(prefixName, prefixValue, range));

        this.prefixName = prefixName;
        this.prefixValue = prefixValue;
        this.range = range;
    }

    /**
     * Static method to create a prefix length out of range cause.
     *
     * @param category    a category the cause must have.
     * @param prefixName  a name of prefix failed validation.
     * @param prefixValue a value of prefix failed validation.
     * @param range       a range prefix must fit in.
     * @return an instance of newly created cause.
     */
    public static Cause create(Category category, String prefixName, String prefixValue, IntRange range) {
        // Nulls are rejected here because equals and hashCode dereference these fields without
        // null checks.
        Preconditions.checkNotNull(category);
        Preconditions.checkNotNull(prefixName);
        Preconditions.checkNotNull(prefixValue);
        Preconditions.checkNotNull(range);

        return new PrefixLengthOutOfRangeCause(category, prefixName, prefixValue, range);
    }

    public String getPrefixName() {
        return prefixName;
    }

    public String getPrefixValue() {
        return prefixValue;
    }

    public IntRange getRange() {
        return range;
    }

    @Override
    public void accept(CauseVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // Base description and category must match as well as the prefix fields, keeping equals
        // consistent with hashCode.
        if (!super.equals(o)) return false;

        PrefixLengthOutOfRangeCause that = (PrefixLengthOutOfRangeCause) o;

        return prefixName.equals(that.prefixName) && prefixValue.equals(that.prefixValue) && range.equals(that.range);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + prefixName.hashCode();
        result = 31 * result + prefixValue.hashCode();
        result = 31 * result + range.hashCode();
        return result;
    }
}
