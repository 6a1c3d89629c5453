/*
 * Holds one retention setting: the data type, the configured and default periods in days, and
 * read-only and unlimited flags. The factory methods decide whether the default equals the given
 * value or the type's own default. The constructor and setRetentionPeriodDays derive unlimited
 * from whether the type allows infinity and the days equal its infinity value. setUnlimited works
 * the other way, writing the infinity value into the days. validate checks the type's range
 * limits, or only infinity support when the setting is unlimited.
 */
package com.syratec.inf.cleanup;

import com.syratec.inf.interfaces.DataRetentionType;
import com.syratec.inf.interfaces.KnownException;

import java.util.Objects;

/**
 * Represents value of data retention type setting.
 */
public class DataRetentionTypeSettingValue {

    private DataRetentionType type;
    private int retentionPeriodDays;
    private int defaultRetentionPeriodDays;
    private boolean readOnly;
    private boolean unlimited;

    private DataRetentionTypeSettingValue(DataRetentionType type,
            int retentionPeriodDays,
            int defaultRetentionPeriodDays) {
        super();
        this.type = type;
        this.retentionPeriodDays = retentionPeriodDays;
        this.defaultRetentionPeriodDays = defaultRetentionPeriodDays;
        // The setting starts unlimited only when the type allows infinity and the given period
        // equals the type's infinity value; otherwise unlimited is false.
        this.unlimited = type.isInfinityAllowed() && type.getInfinityValue().intValue() == retentionPeriodDays;
    }

    public DataRetentionType getType() {
        return type;
    }

    public int getRetentionPeriodDays() {
        return retentionPeriodDays;
    }

    public int getDefaultRetentionPeriodDays() {
        return defaultRetentionPeriodDays;
    }

    public void setRetentionPeriodDays(int retentionPeriodDays) {
        this.retentionPeriodDays = retentionPeriodDays;
        // Keeps unlimited in step with the new period: a finite value clears it, and the infinity
        // value sets it when the type allows infinity.
        this.unlimited = type.isInfinityAllowed() && (retentionPeriodDays == type.getInfinityValue());
    }

    /**
     * True for both createDefault variants at creation, and again after setRetentionPeriodDays
     * returns to the default value.
     */
    public boolean isDefault() {
        return retentionPeriodDays == defaultRetentionPeriodDays;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public DataRetentionTypeSettingValue setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
        return this;
    }

    public boolean isUnlimited() {
        return unlimited;
    }

    /**
     * Passing false only clears the flag and leaves the days unchanged. Passing true on a type
     * without infinity sets the flag without changing the days, and validate then rejects the
     * setting.
     */
    public DataRetentionTypeSettingValue setUnlimited(boolean unlimited) {
        this.unlimited = unlimited;
        if (unlimited && type.isInfinityAllowed()) {
            this.retentionPeriodDays = type.getInfinityValue();
        }
        return this;
    }

    public static DataRetentionTypeSettingValue createDefault(DataRetentionType type) {
        return new DataRetentionTypeSettingValue(type, type.getDefaultValueDays(), type.getDefaultValueDays());
    }

    /**
     * The value becomes its own default, so isDefault stays true until the period changes.
     */
    public static DataRetentionTypeSettingValue createDefault(DataRetentionType type, int value) {
        return new DataRetentionTypeSettingValue(type, value, value);
    }

    public static DataRetentionTypeSettingValue createCustom(DataRetentionType type, int value) {
        return new DataRetentionTypeSettingValue(type, value, type.getDefaultValueDays());
    }

    public static DataRetentionTypeSettingValue createCustom(DataRetentionType type, int retentionPeriodDays, int defaultRetentionPeriodDays) {
        return new DataRetentionTypeSettingValue(type, retentionPeriodDays, defaultRetentionPeriodDays);
    }

    /**
     * Always throws; the message starts with the type's display name, followed by " : " and the
     * given text.
     */
    private void validationFailed(String message) throws KnownException {
        throw new KnownException(type.getDisplayName() + " : " + message);
    }

    public void validate() throws KnownException {
        // Unlimited settings skip the min/max checks, since the days then hold the infinity value.
        if (unlimited) {
            if (!type.isInfinityAllowed()) {
                validationFailed("unlimited retention not supported");
            }
        }
        else {
            // Both bounds are inclusive, so a period equal to the min or the max passes.
            if (retentionPeriodDays < type.getMinValueDays()) {
                validationFailed("value " + retentionPeriodDays + " is less than minimum allowed " + type.getMinValueDays());
            }
            if (retentionPeriodDays > type.getMaxValueDays()) {
                validationFailed("value " + retentionPeriodDays + " is bigger than maximum allowed " + type.getMaxValueDays());
            }
        }
    }

    @Override
    public String toString() {
        return "DataRetentionTypeSettingValue [type=" + type + ", retentionPeriodDays=" + retentionPeriodDays + ", defaultRetentionPeriodDays="
                + defaultRetentionPeriodDays + ", readOnly=" + readOnly + ", unlimited=" + unlimited + "]";
    }

    @Override
    public int hashCode() {
        // Uses the same five fields as equals, so equal settings produce equal hashes.
        return Objects.hash(defaultRetentionPeriodDays, readOnly, retentionPeriodDays, type, unlimited);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        DataRetentionTypeSettingValue other = (DataRetentionTypeSettingValue) obj;
        // type is compared by reference, the other fields by value.
        return defaultRetentionPeriodDays == other.defaultRetentionPeriodDays && readOnly == other.readOnly
                && retentionPeriodDays == other.retentionPeriodDays && type == other.type && unlimited == other.unlimited;
    }

}
