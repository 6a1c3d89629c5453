/*
 * Works out which record fields a time zone assignment mode reads. The constructor fills two sets
 * once from the mode, using the static name helpers. The data-field set holds at most the region
 * or postcode field and is empty in PHONE_NUMBER mode. The all-fields set adds the three phone
 * number fields to it. Equality and toString use only the mode, since both sets follow from it.
 */
package com.syratec.cc.campaign.interfaces;

import com.syratec.cc.interfaces.TimeZoneAssignment;
import com.google.common.base.Preconditions;
import com.google.common.base.Verify;

import gnu.trove.set.hash.THashSet;

import java.util.Set;

import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * Domain level time zone configuration.
 */
@EqualsAndHashCode(of = "mappingMode")
@ToString(of = "mappingMode")
public final class DialingTimezoneCfg {
    private final TimeZoneAssignment mappingMode;
    /**
     * Initial capacity 1, because at most one data field is ever added.
     */
    private final THashSet<String> usedDataFields = new THashSet<String>(1);
    private final THashSet<String> usedAllFields = new THashSet<String>(4);

    /**
     * {@code mode} parameter must not be null.
     */
    public DialingTimezoneCfg(TimeZoneAssignment mode) {
        // A null mode throws NullPointerException from the switch. Any other unhandled constant
        // fails the precondition with IllegalArgumentException before mappingMode is assigned.
        switch (mode) {
            case PHONE_NUMBER:
                usedAllFields.add(getNumberField(0));
                usedAllFields.add(getNumberField(1));
                usedAllFields.add(getNumberField(2));
                break;

            case REGION_THEN_PHONE_NUMBER:
                usedDataFields.add(getRegionField());
                // Copying the data fields puts the region field in both sets, so getAllUsedFields
                // holds four names in this mode.
                usedAllFields.addAll(usedDataFields);
                usedAllFields.add(getNumberField(0));
                usedAllFields.add(getNumberField(1));
                usedAllFields.add(getNumberField(2));
                break;

            case POSTCODE_THEN_PHONE_NUMBER:
                usedDataFields.add(getPostcodeField());
                usedAllFields.addAll(usedDataFields);
                usedAllFields.add(getNumberField(0));
                usedAllFields.add(getNumberField(1));
                usedAllFields.add(getNumberField(2));
                break;

            default:
                Preconditions.checkArgument(false, "Unexpected TimeZoneAssignment - " + mode);
        }
        this.mappingMode = mode;
    }

    public TimeZoneAssignment getMode() {
        return mappingMode;
    }

    /**
     * Returns the internal set itself, so changes made through it reach every later caller.
     */
    public Set<String> getUsedDataFields() {
        return usedDataFields;
    }

    public Set<String> getAllUsedFields() {
        return usedAllFields;
    }

    /**
     * Name of the postcode field.
     */
    public static String getPostcodeField() {
        return "zip";
    }

    public static String getRegionField() {
        return "state";
    }

    /**
     * Name of the phone number field for a zero-based index (0..2).
     */
    public static String getNumberField(int fieldNum) {
        // An index outside 0..2 throws VerifyException here, so the trailing verify and null
        // return are not reached.
        Verify.verify(fieldNum >= 0);
        Verify.verify(fieldNum < 3);
        switch (fieldNum) {
            case 0: return "number1";
            case 1: return "number2";
            case 2: return "number3";
        }
        Verify.verify(false);
        return null;
    }

}
