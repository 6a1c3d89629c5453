/*
 * Wraps a PDDispositionFullValue as a DispositionInfo and passes most reads and writes straight
 * through to it. The wrapped value's flags word holds several bit groups. The constructor decodes
 * the disposition type and DNC parameters into cached fields; when decoding yields null it logs an
 * error and falls back to REDIAL and PUT_ACTIVE_NUMBER_TO_DNC. Dedicated setters rewrite those
 * groups and the cache together, while getFlags and setFlags hide them. Timer use, the
 * DND-to-record flag and other single bits are read from the same word, and toString and
 * getDispositionDetails render everything as text.
 */
package com.syratec.cc.interfaces;

import com.syratec.inf.fileTransfer.common.FTCredentials;
import com.syratec.util.FlagsUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.apache.log4j.Logger;

public class DispositionInfoImpl implements DispositionInfo {
    private static final Logger log = Logger.getLogger(DispositionInfoImpl.class);

    /**
     * The wrapped record, read or written by every accessor and flag operation, so changes made
     * through this object show up in it directly.
     */
    PDDispositionFullValue value;
    /**
     * Cached type decoded from the flags; canUseTimeout and the details text switch on this field,
     * not on the current flag bits.
     */
    DispositionAttributes.DispositionType dispType;
    DispositionAttributes.DNCParameters dncParams;
    /**
     * Taken from the value's system result rather than an id of its own, and written back as the
     * id of the copy made by getPDDispositionFullValue.
     */
    long  id;

    public DispositionInfoImpl(PDDispositionFullValue value) {
        this.value = value;
        id = value.getSystemResult();
        // A null result is replaced just below, so dispType is never null when the constructor
        // finishes.
        dispType = DispositionAttributes.DispositionType.getDispositionType(value.getFlags());
        if (dispType == null) {
            log.error("Unknown disposition type for disposition:"+ value);
            dispType = DispositionAttributes.DispositionType.REDIAL;
        }

        dncParams = DispositionAttributes.DNCParameters.getDNCParameters(value.getFlags());
        if (dncParams == null) {
            log.error("Unknown dnc parameters for disposition: "+value);
            dncParams = DispositionAttributes.DNCParameters.PUT_ACTIVE_NUMBER_TO_DNC;
        }
    }

    public boolean isSystem() {
        return value.isSystem();
    }

    public long getId() {
        return id;
    }

    public void setName(String name) {
        value.setName(name);
    }

    public String getName() {
        return value.getName();
    }

    public void setDescription(String description) {
        value.setDescription(description);
    }

    public String getDescription() {
        return value.getDescription();
    }
        
    // type bits (0x980000) and DNC parameter bits (0xc0000000) are kept out of the plain flags
    public void setFlags(long flags) {
       // Example: setFlags(0x40980005) stores 0x5. Both groups end up cleared in the stored word,
       // and the cached dispType and dncParams stay as they were.
       value.setFlags(flags & ~0x980000L
              & ~0xc0000000L); 
    }
    
    public long getFlags() {
        // Example: a stored word of 0x40980005 reads back as 0x5; the masked groups are read
        // through getDispositionType and getDNCParameters instead.
        return value.getFlags() & ~0x980000L
              & ~0xc0000000L; 
    }

    public DispositionAttributes.DispositionType getDispositionType() {
        return dispType;
    }
    
    public void setDispositionType(DispositionAttributes.DispositionType dispositionType) {
        this.dispType = dispositionType; 
        long flags = value.getFlags();
        // Clears the whole 0x980000 group before OR-ing in the new type's mask, so bits left by a
        // previous type are dropped; all other bits are kept.
        flags = (flags & ~0x980000L) | dispositionType.getBitMask();
        value.setFlags(flags);
    }
    
    public DispositionAttributes.DNCParameters getDNCParameters() {
        return dncParams;
    }
    
    public void setDNCParameters(DispositionAttributes.DNCParameters dncParameters) {
        this.dncParams = dncParameters; 
        long flags = value.getFlags();
        // Same read-modify-write as for the type, applied to the 0xc0000000 group.
        flags = (flags & ~0xc0000000L) | dncParameters.getBitMask();
        value.setFlags(flags); 
    }

    public boolean doesApplyDNDToRecord() {
        // Position 34 is read from the raw word; setApplyDNDToRecord writes the same position, and
        // the DND details show it.
        return FlagsUtil.isSet(value.getFlags(), 34);
    }
    
     public void setApplyDNDToRecord(boolean applyDNDToRecord) {
        // Reads the current raw word first, so changing this one position keeps every other flag,
        // including the type and DNC groups.
        long flags = value.getFlags();
        if (applyDNDToRecord) {
            flags = FlagsUtil.set(flags, 34);
        } else {
            flags = FlagsUtil.unset(flags, 34);
        }
        value.setFlags(flags);
    }

    public boolean canUseTimeout() {
        boolean canUseTimeout = false;
        long flags = value.getFlags();

        // Only DND and REDIAL have a timer enable bit, 0x1000000 and 0x2000000 respectively; any
        // other type returns false. Example: flags 0x2000000 give true for REDIAL but false for
        // DND.
        switch (dispType) {
            case DND:
                canUseTimeout = (flags & 0x1000000L) != 0;
                break;
            case REDIAL:
                canUseTimeout = (flags & 0x2000000L) != 0;
                break;
            default:
                break;
        }
        return canUseTimeout; 
    }
    
    public void setTimeout(long timeout) {
        value.setTimeout(timeout); 
    }

    public long getTimeout() {
        return value.getTimeout();
    }
    
    public void setRedialAttemptCount(byte attempts) {
        value.setAttempts(attempts);
    }

    public int getRedialAttemptCount() {
        return value.getAttempts();
    }

    public void setReplyTo(String replyTo) {
        value.setReplyTo(replyTo);
    }

    public String getReplyTo() {
        return value.getReplyTo();
    }

    public FTCredentials getFtCredentials() {
        return value.getFtCredentials();
    }

    public void setFtCredentials(FTCredentials ftCredentials) {
        value.setFtCredentials(ftCredentials);
    }

    public PDDispositionFullValue getPDDispositionFullValue() {
        // Builds a new PDDispositionFullValue from the wrapped one and sets its id to the system
        // result held in id, so callers get a new object rather than the wrapped instance.
        PDDispositionFullValue fullValue = new PDDispositionFullValue(value);
        fullValue.setId(getId());

        return fullValue;
    }

    public String toString() {
        String addInfo = "}";
        // Timer information takes precedence over the multi-campaign note, and the 0x4000000 check
        // applies only to FINAL dispositions.
        if (canUseTimeout()) {
            addInfo = ", timeout=" + getTimeout() +  "}";
        } else if (DispositionAttributes.DispositionType.FINAL.equals(getDispositionType()) && value != null && (value.getFlags() & 0x4000000L) != 0) {
            addInfo = ", appy to multiple campaigns}";
        }
        return " DispositionInfo: {name=" + getName()
                + ", id=" + getId()
                + ", type=" + getDispositionType()
                + ", flags=" + value.getFlags()
                + addInfo;
    }

    /**
     * Renders one flag position of the raw word as On or Off for the details text.
     */
    private String flagToOnOff(int bit) {
        return FlagsUtil.isSet(value.getFlags(), bit) ? "On" : "Off";
    }

    private StringBuilder appendGeneralInfo(StringBuilder strDispositionGeneralInfo) {
        strDispositionGeneralInfo.append("\n<b>Disposition:</b> ").append(getName());
        // Position 32 of the raw flags word is shown as the reset-attempts setting.
        strDispositionGeneralInfo.append("\n\tReset Attempts Counter: ").append(flagToOnOff(32));
        return strDispositionGeneralInfo;
    }

    private StringBuilder appendDispositionTypeInfo(StringBuilder strDispositionInfo) {
        // Any exception thrown while appending is swallowed, and the builder is returned with
        // whatever text was already added, so the details can end early without an error.
        try {
            strDispositionInfo.append("\n\tType: ");
            if (getDispositionType().equals(DispositionAttributes.DispositionType.REDIAL)) {
                strDispositionInfo.append("Redial Number");
                strDispositionInfo.append("\n\t\tUse Redial Timer: ");
                if (canUseTimeout()) {
                    strDispositionInfo.append("On");

                    SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
                    // GMT keeps the hour and minute equal to the remainder of the timeout instead
                    // of shifting them by the server's zone offset.
                    dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));

                    long timeout = getTimeout();
                    // Whole days in the timeout. The HH:mm part comes from formatting the same
                    // millisecond value as a GMT time, which drops the days. Example: 90,000,000
                    // ms gives days 1 and 01:00, printed as 01:01:00.
                    long days = (timeout - (timeout % 86400000L))/86400000L;

                    strDispositionInfo.append("\n\t\tRedial After (DD:HH:MM): ").append(String.format("%02d:", days)).append(dateFormat.format(new Date(timeout)));
                    strDispositionInfo.append("\n\t\tNumber of Attempts: ").append(getRedialAttemptCount());
                    strDispositionInfo.append("\n\t\tAllow Agents To Change Redial Time: ").append(flagToOnOff(29));
                } else {
                    strDispositionInfo.append("Off");
                }
            } else if (getDispositionType().equals(DispositionAttributes.DispositionType.DNC)) {
                strDispositionInfo.append("Add Number To DNC List");
                // Switches on the cached dncParams, set at construction or by setDNCParameters.
                switch (dncParams) {

                    case PUT_ACTIVE_NUMBER_TO_DNC:
                        strDispositionInfo.append("\n\t\tAdd Active Number");
                        break;
                    case PUT_ACTIVE_NUMBER_TO_DNC_AND_FINALIZE_RECORD:
                        strDispositionInfo.append("\n\t\tAdd Active Number and Finalize Record for Campaign");
                        break;
                    case PUT_ALL_NUMBERS_TO_DNC_AND_FINALIZE_RECORD:
                        strDispositionInfo.append("\n\t\tAdd All Numbers and Finalize Record for Campaign");
                        break;
                    default:
                        strDispositionInfo.append("\n\t\tUnknown parameter");
                }
            } else if (getDispositionType().equals(DispositionAttributes.DispositionType.DND)) {
                strDispositionInfo.append("Do Not Dial Number For Campaign");

                strDispositionInfo.append("\n\t\tApply To All Numbers in This Contact Record: ").append(flagToOnOff(34));
                strDispositionInfo.append("\n\t\tUse Timer To Reactivate Number: ");

                if (canUseTimeout()) {
                    strDispositionInfo.append("On");

                    SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
                    dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));

                    long timeout = getTimeout();
                    long days = (timeout - (timeout % 86400000L))/86400000L;

                    strDispositionInfo.append("\n\t\tActivate After (DD:HH:MM): " + String.format("%02d:", days) + dateFormat.format(new Date(timeout)));
                    strDispositionInfo.append("\n\t\tAllow Agents to Change Reactivation Time: ").append(flagToOnOff(28));
                } else {
                    strDispositionInfo.append("Off");
                }
            } else if (getDispositionType().equals(DispositionAttributes.DispositionType.FINAL)) {
                strDispositionInfo.append("Final Disposition For CRM Contact");

                strDispositionInfo.append("\n\t\tApply to Campaigns Using This Disposition: ").append(flagToOnOff(26));
            }
            return strDispositionInfo;
        } catch (Exception e) {
            return strDispositionInfo;
        }
    }

    public String getDispositionDetails() {
        // The general header is appended before the type-specific lines; 2500 is only the
        // builder's initial capacity.
        StringBuilder strDispositionInfo = new StringBuilder(2500);
        appendGeneralInfo(strDispositionInfo);
        appendDispositionTypeInfo(strDispositionInfo);
        return strDispositionInfo.toString();
    }
}
