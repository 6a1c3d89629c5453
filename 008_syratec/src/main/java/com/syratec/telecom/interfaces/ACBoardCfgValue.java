/*
 * Serializable holder for one board configuration: a Long id, two file-name strings and fifteen
 * int settings. Each value has a getter, a setter and a flag that records whether it was ever
 * assigned. A separate pk field mirrors id and is what getPrimaryKey returns. Instances are filled
 * by the all-fields constructor, by copying another holder, or field by field through setters
 * after the no-argument constructor. equals requires both sides to have an assigned id, then
 * compares the id, the strings and, through isIdentical, the int settings; hashCode mixes the same
 * values.
 */
package com.syratec.telecom.interfaces;

import com.syratec.inf.interfaces.MetaValue;

import java.io.Serializable;

public class ACBoardCfgValue extends MetaValue implements Serializable {

    /**
     * Entity key; setId and setPrimaryKey keep it in step with pk, so the two hold the same Long
     * after either call.
     */
    private java.lang.Long id;

    /**
     * Every HasBeenSet flag starts false and turns true when its setter or either copying
     * constructor stores a value, even when that value is null, zero or unchanged; nothing here
     * ever resets a flag to false.
     */
    private boolean idHasBeenSet = false;

    private java.lang.String iniFile;

    private boolean iniFileHasBeenSet = false;

    private java.lang.String callProgressSetupFile;

    private boolean callProgressSetupFileHasBeenSet = false;

    private int PCMLawSelect;

    private boolean PCMLawSelectHasBeenSet = false;

    private int busType;

    private boolean busTypeHasBeenSet = false;

    private int busMasterSlaveSelection;

    private boolean busMasterSlaveSelectionHasBeenSet = false;

    private int busSpeed;

    private boolean busSpeedHasBeenSet = false;

    private int TDMBusOutputDisable;

    private boolean TDMBusOutputDisableHasBeenSet = false;

    private int TDMBusClockSource;

    private boolean TDMBusClockSourceHasBeenSet = false;

    private int TDMBusLocalRef;

    private boolean TDMBusLocalRefHasBeenSet = false;

    private int TDMBusNetrefOutputMode;

    private boolean TDMBusNetrefOutputModeHasBeenSet = false;

    private int TDMBusH100Termination;

    private boolean TDMBusH100TerminationHasBeenSet = false;

    private int TDMBusEnableFallBack;

    private boolean TDMBusEnableFallBackHasBeenSet = false;

    private int TDMBusFallbackClock;

    private boolean TDMBusFallbackClockHasBeenSet = false;

    private int TDMBusPSTNAutoClockEnable;

    private boolean TDMBusPSTNAutoClockEnableHasBeenSet = false;

    private int DS3FramingMethod;

    private boolean DS3FramingMethodHasBeenSet = false;

    private int DS3ClockSource;

    private boolean DS3ClockSourceHasBeenSet = false;

    private int DS3Lbo;

    private boolean DS3LboHasBeenSet = false;

    /**
     * Key returned by getPrimaryKey; it has no flag of its own and changes only in setId,
     * setPrimaryKey and the two non-default constructors, so after the no-argument constructor it
     * stays null until one of those runs.
     */
    private Long pk;

    /**
     * Leaves every field at its Java default (null for id and the strings, 0 for the ints) and
     * every flag false, so hasIdentity is false and equals returns false for anything but this
     * same reference.
     */
    public ACBoardCfgValue() {
    }

    /**
     * Stores each argument and marks every flag true, including idHasBeenSet when id is null, so
     * such an object counts as having an identity in equals.
     */
    public ACBoardCfgValue(java.lang.Long id, java.lang.String iniFile, java.lang.String callProgressSetupFile, int PCMLawSelect, int busType, int busMasterSlaveSelection, int busSpeed, int TDMBusOutputDisable, int TDMBusClockSource, int TDMBusLocalRef, int TDMBusNetrefOutputMode, int TDMBusH100Termination, int TDMBusEnableFallBack, int TDMBusFallbackClock, int TDMBusPSTNAutoClockEnable, int DS3FramingMethod, int DS3ClockSource, int DS3Lbo) {
        this.id = id;
        this.idHasBeenSet = true;

        this.iniFile = iniFile;
        this.iniFileHasBeenSet = true;
        this.callProgressSetupFile = callProgressSetupFile;
        this.callProgressSetupFileHasBeenSet = true;
        this.PCMLawSelect = PCMLawSelect;
        this.PCMLawSelectHasBeenSet = true;
        this.busType = busType;
        this.busTypeHasBeenSet = true;
        this.busMasterSlaveSelection = busMasterSlaveSelection;
        this.busMasterSlaveSelectionHasBeenSet = true;
        this.busSpeed = busSpeed;
        this.busSpeedHasBeenSet = true;
        this.TDMBusOutputDisable = TDMBusOutputDisable;
        this.TDMBusOutputDisableHasBeenSet = true;
        this.TDMBusClockSource = TDMBusClockSource;
        this.TDMBusClockSourceHasBeenSet = true;
        this.TDMBusLocalRef = TDMBusLocalRef;
        this.TDMBusLocalRefHasBeenSet = true;
        this.TDMBusNetrefOutputMode = TDMBusNetrefOutputMode;
        this.TDMBusNetrefOutputModeHasBeenSet = true;
        this.TDMBusH100Termination = TDMBusH100Termination;
        this.TDMBusH100TerminationHasBeenSet = true;
        this.TDMBusEnableFallBack = TDMBusEnableFallBack;
        this.TDMBusEnableFallBackHasBeenSet = true;
        this.TDMBusFallbackClock = TDMBusFallbackClock;
        this.TDMBusFallbackClockHasBeenSet = true;
        this.TDMBusPSTNAutoClockEnable = TDMBusPSTNAutoClockEnable;
        this.TDMBusPSTNAutoClockEnableHasBeenSet = true;
        this.DS3FramingMethod = DS3FramingMethod;
        this.DS3FramingMethodHasBeenSet = true;
        this.DS3ClockSource = DS3ClockSource;
        this.DS3ClockSourceHasBeenSet = true;
        this.DS3Lbo = DS3Lbo;
        this.DS3LboHasBeenSet = true;
        // Must come after id is stored: placed earlier, getId would still return null and pk would
        // stay null while id is set.
        this.pk = this.getId();
    }

    /**
     * Copies values but not the source's flags: every flag here becomes true even if otherValue
     * never set a field. A null otherValue throws NullPointerException on the first field read.
     * String fields share the source's references, which is harmless because String is immutable.
     */
    public ACBoardCfgValue(ACBoardCfgValue otherValue) {
        this.id = otherValue.id;
        this.idHasBeenSet = true;

        this.iniFile = otherValue.iniFile;
        this.iniFileHasBeenSet = true;
        this.callProgressSetupFile = otherValue.callProgressSetupFile;
        this.callProgressSetupFileHasBeenSet = true;
        this.PCMLawSelect = otherValue.PCMLawSelect;
        this.PCMLawSelectHasBeenSet = true;
        this.busType = otherValue.busType;
        this.busTypeHasBeenSet = true;
        this.busMasterSlaveSelection = otherValue.busMasterSlaveSelection;
        this.busMasterSlaveSelectionHasBeenSet = true;
        this.busSpeed = otherValue.busSpeed;
        this.busSpeedHasBeenSet = true;
        this.TDMBusOutputDisable = otherValue.TDMBusOutputDisable;
        this.TDMBusOutputDisableHasBeenSet = true;
        this.TDMBusClockSource = otherValue.TDMBusClockSource;
        this.TDMBusClockSourceHasBeenSet = true;
        this.TDMBusLocalRef = otherValue.TDMBusLocalRef;
        this.TDMBusLocalRefHasBeenSet = true;
        this.TDMBusNetrefOutputMode = otherValue.TDMBusNetrefOutputMode;
        this.TDMBusNetrefOutputModeHasBeenSet = true;
        this.TDMBusH100Termination = otherValue.TDMBusH100Termination;
        this.TDMBusH100TerminationHasBeenSet = true;
        this.TDMBusEnableFallBack = otherValue.TDMBusEnableFallBack;
        this.TDMBusEnableFallBackHasBeenSet = true;
        this.TDMBusFallbackClock = otherValue.TDMBusFallbackClock;
        this.TDMBusFallbackClockHasBeenSet = true;
        this.TDMBusPSTNAutoClockEnable = otherValue.TDMBusPSTNAutoClockEnable;
        this.TDMBusPSTNAutoClockEnableHasBeenSet = true;
        this.DS3FramingMethod = otherValue.DS3FramingMethod;
        this.DS3FramingMethodHasBeenSet = true;
        this.DS3ClockSource = otherValue.DS3ClockSource;
        this.DS3ClockSourceHasBeenSet = true;
        this.DS3Lbo = otherValue.DS3Lbo;
        this.DS3LboHasBeenSet = true;
        // Same derivation as in the full constructor; pk becomes the id just copied from
        // otherValue.
        this.pk = this.getId();
    }

    /**
     * Returns pk, which matches id after any setter or non-default constructor has run; after the
     * no-argument constructor alone it is null.
     */
    public Long getPrimaryKey() {
        return this.pk;
    }

    /**
     * Sets pk and then delegates to setId, so the id flag is marked too; setPrimaryKey(null)
     * therefore leaves hasIdentity true with a null id.
     */
    public void setPrimaryKey(Long pk) {
        this.pk = pk;
        // setId writes pk again with the same value, so the earlier assignment only matters if
        // setId is overridden.
        this.setId(pk);
    }

    public java.lang.Long getId() {
        return this.id;
    }

    /**
     * Keeps id and pk in step; calling setId directly is enough to update getPrimaryKey.
     */
    public void setId(java.lang.Long id) {
        this.id = id;
        this.idHasBeenSet = true;
        this.pk = id;
    }

    public boolean idHasBeenSet() {
        return this.idHasBeenSet;
    }

    public java.lang.String getIniFile() {
        return this.iniFile;
    }

    public void setIniFile(java.lang.String iniFile) {
        this.iniFile = iniFile;
        this.iniFileHasBeenSet = true;
    }

    public boolean iniFileHasBeenSet() {
        return this.iniFileHasBeenSet;
    }

    public java.lang.String getCallProgressSetupFile() {
        return this.callProgressSetupFile;
    }

    public void setCallProgressSetupFile(java.lang.String callProgressSetupFile) {
        this.callProgressSetupFile = callProgressSetupFile;
        this.callProgressSetupFileHasBeenSet = true;
    }

    public boolean callProgressSetupFileHasBeenSet() {
        return this.callProgressSetupFileHasBeenSet;
    }

    public int getPCMLawSelect() {
        return this.PCMLawSelect;
    }

    /**
     * Like the other int setters, this one stores any value without range checks; the flag only
     * records that a call happened.
     */
    public void setPCMLawSelect(int PCMLawSelect) {
        this.PCMLawSelect = PCMLawSelect;
        this.PCMLawSelectHasBeenSet = true;
    }

    /**
     * Flag getters keep the field's own capitalisation, so this one starts with an upper-case
     * letter.
     */
    public boolean PCMLawSelectHasBeenSet() {
        return this.PCMLawSelectHasBeenSet;
    }

    public int getBusType() {
        return this.busType;
    }

    public void setBusType(int busType) {
        this.busType = busType;
        this.busTypeHasBeenSet = true;
    }

    public boolean busTypeHasBeenSet() {
        return this.busTypeHasBeenSet;
    }

    public int getBusMasterSlaveSelection() {
        return this.busMasterSlaveSelection;
    }

    public void setBusMasterSlaveSelection(int busMasterSlaveSelection) {
        this.busMasterSlaveSelection = busMasterSlaveSelection;
        this.busMasterSlaveSelectionHasBeenSet = true;
    }

    public boolean busMasterSlaveSelectionHasBeenSet() {
        return this.busMasterSlaveSelectionHasBeenSet;
    }

    public int getBusSpeed() {
        return this.busSpeed;
    }

    public void setBusSpeed(int busSpeed) {
        this.busSpeed = busSpeed;
        this.busSpeedHasBeenSet = true;
    }

    public boolean busSpeedHasBeenSet() {
        return this.busSpeedHasBeenSet;
    }

    public int getTDMBusOutputDisable() {
        return this.TDMBusOutputDisable;
    }

    public void setTDMBusOutputDisable(int TDMBusOutputDisable) {
        this.TDMBusOutputDisable = TDMBusOutputDisable;
        this.TDMBusOutputDisableHasBeenSet = true;
    }

    public boolean TDMBusOutputDisableHasBeenSet() {
        return this.TDMBusOutputDisableHasBeenSet;
    }

    public int getTDMBusClockSource() {
        return this.TDMBusClockSource;
    }

    public void setTDMBusClockSource(int TDMBusClockSource) {
        this.TDMBusClockSource = TDMBusClockSource;
        this.TDMBusClockSourceHasBeenSet = true;
    }

    public boolean TDMBusClockSourceHasBeenSet() {
        return this.TDMBusClockSourceHasBeenSet;
    }

    public int getTDMBusLocalRef() {
        return this.TDMBusLocalRef;
    }

    public void setTDMBusLocalRef(int TDMBusLocalRef) {
        this.TDMBusLocalRef = TDMBusLocalRef;
        this.TDMBusLocalRefHasBeenSet = true;
    }

    public boolean TDMBusLocalRefHasBeenSet() {
        return this.TDMBusLocalRefHasBeenSet;
    }

    public int getTDMBusNetrefOutputMode() {
        return this.TDMBusNetrefOutputMode;
    }

    public void setTDMBusNetrefOutputMode(int TDMBusNetrefOutputMode) {
        this.TDMBusNetrefOutputMode = TDMBusNetrefOutputMode;
        this.TDMBusNetrefOutputModeHasBeenSet = true;
    }

    public boolean TDMBusNetrefOutputModeHasBeenSet() {
        return this.TDMBusNetrefOutputModeHasBeenSet;
    }

    public int getTDMBusH100Termination() {
        return this.TDMBusH100Termination;
    }

    public void setTDMBusH100Termination(int TDMBusH100Termination) {
        this.TDMBusH100Termination = TDMBusH100Termination;
        this.TDMBusH100TerminationHasBeenSet = true;
    }

    public boolean TDMBusH100TerminationHasBeenSet() {
        return this.TDMBusH100TerminationHasBeenSet;
    }

    public int getTDMBusEnableFallBack() {
        return this.TDMBusEnableFallBack;
    }

    public void setTDMBusEnableFallBack(int TDMBusEnableFallBack) {
        this.TDMBusEnableFallBack = TDMBusEnableFallBack;
        this.TDMBusEnableFallBackHasBeenSet = true;
    }

    public boolean TDMBusEnableFallBackHasBeenSet() {
        return this.TDMBusEnableFallBackHasBeenSet;
    }

    public int getTDMBusFallbackClock() {
        return this.TDMBusFallbackClock;
    }

    public void setTDMBusFallbackClock(int TDMBusFallbackClock) {
        this.TDMBusFallbackClock = TDMBusFallbackClock;
        this.TDMBusFallbackClockHasBeenSet = true;
    }

    public boolean TDMBusFallbackClockHasBeenSet() {
        return this.TDMBusFallbackClockHasBeenSet;
    }

    public int getTDMBusPSTNAutoClockEnable() {
        return this.TDMBusPSTNAutoClockEnable;
    }

    public void setTDMBusPSTNAutoClockEnable(int TDMBusPSTNAutoClockEnable) {
        this.TDMBusPSTNAutoClockEnable = TDMBusPSTNAutoClockEnable;
        this.TDMBusPSTNAutoClockEnableHasBeenSet = true;
    }

    public boolean TDMBusPSTNAutoClockEnableHasBeenSet() {
        return this.TDMBusPSTNAutoClockEnableHasBeenSet;
    }

    public int getDS3FramingMethod() {
        return this.DS3FramingMethod;
    }

    public void setDS3FramingMethod(int DS3FramingMethod) {
        this.DS3FramingMethod = DS3FramingMethod;
        this.DS3FramingMethodHasBeenSet = true;
    }

    public boolean DS3FramingMethodHasBeenSet() {
        return this.DS3FramingMethodHasBeenSet;
    }

    public int getDS3ClockSource() {
        return this.DS3ClockSource;
    }

    public void setDS3ClockSource(int DS3ClockSource) {
        this.DS3ClockSource = DS3ClockSource;
        this.DS3ClockSourceHasBeenSet = true;
    }

    public boolean DS3ClockSourceHasBeenSet() {
        return this.DS3ClockSourceHasBeenSet;
    }

    public int getDS3Lbo() {
        return this.DS3Lbo;
    }

    public void setDS3Lbo(int DS3Lbo) {
        this.DS3Lbo = DS3Lbo;
        this.DS3LboHasBeenSet = true;
    }

    public boolean DS3LboHasBeenSet() {
        return this.DS3LboHasBeenSet;
    }

    /**
     * Builds one line of the form {id=5 iniFile=null ... DS3Lbo=0}, with null strings printed as
     * null and unset ints as 0. Neither the flags nor pk appear, so an unset field cannot be told
     * apart from one explicitly set to 0 or null.
     */
    public String toString() {
        StringBuffer str = new StringBuffer("{");
        str.append("id=" + this.getId() + " iniFile=" + this.getIniFile() + " callProgressSetupFile=" + this.getCallProgressSetupFile() + " PCMLawSelect=" + this.getPCMLawSelect() + " busType=" + this.getBusType() + " busMasterSlaveSelection=" + this.getBusMasterSlaveSelection() + " busSpeed=" + this.getBusSpeed() + " TDMBusOutputDisable=" + this.getTDMBusOutputDisable() + " TDMBusClockSource=" + this.getTDMBusClockSource() + " TDMBusLocalRef=" + this.getTDMBusLocalRef() + " TDMBusNetrefOutputMode=" + this.getTDMBusNetrefOutputMode() + " TDMBusH100Termination=" + this.getTDMBusH100Termination() + " TDMBusEnableFallBack=" + this.getTDMBusEnableFallBack() + " TDMBusFallbackClock=" + this.getTDMBusFallbackClock() + " TDMBusPSTNAutoClockEnable=" + this.getTDMBusPSTNAutoClockEnable() + " DS3FramingMethod=" + this.getDS3FramingMethod() + " DS3ClockSource=" + this.getDS3ClockSource() + " DS3Lbo=" + this.getDS3Lbo());
        str.append('}');
        return str.toString();
    }

    /**
     * Returns true if the id has been set.
     */
    protected boolean hasIdentity() {
        // equals calls this on both objects, so a subclass that overrides it changes when two
        // values may compare equal.
        return this.idHasBeenSet;
    }

    /**
     * Two holders are equal only when both have an assigned id and their id, strings and int
     * settings all match; the flags and pk are not compared beyond that first check.
     */
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        // Unless other is the same reference, a holder whose id was never assigned is unequal to
        // everything, even to another freshly built holder with identical default values.
        if (!this.hasIdentity()) {
            return false;
        } else if (other instanceof ACBoardCfgValue) {
            ACBoardCfgValue that = (ACBoardCfgValue) other;
            if (!that.hasIdentity()) {
                return false;
            }
            boolean lEquals = true;
            // The null checks let two null ids, or two null strings below, count as equal instead
            // of throwing; a null on only one side makes the result false.
            if (this.id == null) {
                lEquals = lEquals && that.id == null;
            } else {
                lEquals = lEquals && this.id.equals(that.id);
            }
            if (this.iniFile == null) {
                lEquals = lEquals && that.iniFile == null;
            } else {
                lEquals = lEquals && this.iniFile.equals(that.iniFile);
            }
            if (this.callProgressSetupFile == null) {
                lEquals = lEquals && that.callProgressSetupFile == null;
            } else {
                lEquals = lEquals && this.callProgressSetupFile.equals(that.callProgressSetupFile);
            }


            // The fifteen int settings are compared in isIdentical, so equals and isIdentical must
            // be updated together when a setting is added.
            lEquals = lEquals && isIdentical(that);

            return lEquals;
        } else {
            return false;
        }
    }

    /**
     * Compares only the fifteen int settings, ignoring id, both strings, pk and the flags, so two
     * configurations stored under different ids can still be identical. Returns false for null or
     * any object that is not an ACBoardCfgValue.
     */
    public boolean isIdentical(Object other) {
        if (other instanceof ACBoardCfgValue) {
            ACBoardCfgValue that = (ACBoardCfgValue) other;
            boolean lEquals = true;
            lEquals = lEquals && this.PCMLawSelect == that.PCMLawSelect;
            lEquals = lEquals && this.busType == that.busType;
            lEquals = lEquals && this.busMasterSlaveSelection == that.busMasterSlaveSelection;
            lEquals = lEquals && this.busSpeed == that.busSpeed;
            lEquals = lEquals && this.TDMBusOutputDisable == that.TDMBusOutputDisable;
            lEquals = lEquals && this.TDMBusClockSource == that.TDMBusClockSource;
            lEquals = lEquals && this.TDMBusLocalRef == that.TDMBusLocalRef;
            lEquals = lEquals && this.TDMBusNetrefOutputMode == that.TDMBusNetrefOutputMode;
            lEquals = lEquals && this.TDMBusH100Termination == that.TDMBusH100Termination;
            lEquals = lEquals && this.TDMBusEnableFallBack == that.TDMBusEnableFallBack;
            lEquals = lEquals && this.TDMBusFallbackClock == that.TDMBusFallbackClock;
            lEquals = lEquals && this.TDMBusPSTNAutoClockEnable == that.TDMBusPSTNAutoClockEnable;
            lEquals = lEquals && this.DS3FramingMethod == that.DS3FramingMethod;
            lEquals = lEquals && this.DS3ClockSource == that.DS3ClockSource;
            lEquals = lEquals && this.DS3Lbo == that.DS3Lbo;


            return lEquals;
        } else {
            return false;
        }
    }

    /**
     * Uses the usual seed-17, multiplier-37 scheme over the same values equals compares, so equal
     * holders get equal hashes; overflow simply wraps in int arithmetic.
     */
    public int hashCode() {
        int result = 17;

        // A null reference contributes 0. Example: with id, iniFile and callProgressSetupFile all
        // null, result goes 17, then 629, 23273 and 861101 after these three steps.
        result = 37 * result + ((this.id != null) ? this.id.hashCode() : 0);
        result = 37 * result + ((this.iniFile != null) ? this.iniFile.hashCode() : 0);
        result = 37 * result + ((this.callProgressSetupFile != null) ? this.callProgressSetupFile.hashCode() : 0);
        // Each int setting is added unchanged, so negative values lower the hash and large ones
        // wrap around without error.
        result = 37 * result + this.PCMLawSelect;
        result = 37 * result + this.busType;
        result = 37 * result + this.busMasterSlaveSelection;
        result = 37 * result + this.busSpeed;
        result = 37 * result + this.TDMBusOutputDisable;
        result = 37 * result + this.TDMBusClockSource;
        result = 37 * result + this.TDMBusLocalRef;
        result = 37 * result + this.TDMBusNetrefOutputMode;
        result = 37 * result + this.TDMBusH100Termination;
        result = 37 * result + this.TDMBusEnableFallBack;
        result = 37 * result + this.TDMBusFallbackClock;
        result = 37 * result + this.TDMBusPSTNAutoClockEnable;
        result = 37 * result + this.DS3FramingMethod;
        result = 37 * result + this.DS3ClockSource;
        result = 37 * result + this.DS3Lbo;


        // The flags do not affect the hash, so a holder built with the no-argument constructor
        // hashes the same as one explicitly set to the same nulls and zeros.
        return result;
    }
}
