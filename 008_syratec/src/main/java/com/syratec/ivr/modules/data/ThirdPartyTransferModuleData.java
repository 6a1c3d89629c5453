/*
 * Holds the settings of a call-flow module that transfers the caller to an outside number,
 * serialized to XML field by field, and checks them against the owning script in validate. The
 * number comes either from a script variable or from a constant string. The send and receive
 * variables and both time limits only count when returnAfter3rdParty is set, and validate and
 * getVariablesInUse apply that same gate. A constant number is checked with a number format taken
 * first from setNumberFormat, then from the owner script, then from the library default.
 */
package com.syratec.ivr.modules.data;

import com.syratec.cc.interfaces.PhoneUtils;
import com.syratec.ivr.common.ExternalObject;
import com.syratec.ivr.common.IVRScript;
import com.syratec.ivr.common.ModuleDataException;
import com.syratec.ivr.variables.StringValue;
import com.syratec.ivr.variables.ValueHolder;

import java.util.ArrayList;
import java.util.Collection;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

import lombok.Getter;
import lombok.Setter;
import lombok.Value;

@XmlAccessorType (XmlAccessType.FIELD)
@XmlRootElement
public class ThirdPartyTransferModuleData extends ModuleData {

    public static final int MIN_TIMEOUT_OF_3RD_PARTY_CALL_SEC = 1;
    public static final int MAX_TIMEOUT_OF_3RD_PARTY_CALL_SEC = 3600;
    public static final int DEF_TIMEOUT_OF_3RD_PARTY_CALL_SEC = 300;

    public static final int MIN_RINGING_TIMEOUT_SEC = 1;
    public static final int MAX_RINGING_TIMEOUT_SEC = 30;
    public static final int DEF_RINGING_TIMEOUT_SEC = 10;

    public static final String DEF_TERMINATION_DIGIT = "";

    public ValueHolder thirdPartyNumber = new ValueHolder(new StringValue(false, ""), "", false);
    public boolean isRecordingEnabled = false;

    @Getter
    @Setter
    private boolean returnAfter3rdParty;

    @Getter
    @Setter
    private boolean send3rdParty;

    @Getter
    @Setter
    private String send3rdPartyVariable;

    @Getter
    @Setter
    private boolean receive3rdParty;

    @Getter
    @Setter
    private String receive3rdPartyVariable;

    @Getter
    @Setter
    private int maxTimeOf3rdParty = DEF_TIMEOUT_OF_3RD_PARTY_CALL_SEC;

    @Getter
    @Setter
    private String digitToInterrupt3rdParty = DEF_TERMINATION_DIGIT;

    @Getter
    @Setter
    private int ringingTimeout = DEF_RINGING_TIMEOUT_SEC;

    // Marked transient, so it is never written to or read from XML. The copy constructor does not
    // carry it over, so a copy resolves its format through the owner script or the default.
    @XmlTransient
    private PhoneUtils.NumberFormat numberFormat;

    // New instances start with a fixed disposition object whose id and label are given here.
    public ThirdPartyTransferModuleData() {
        dispo = new ExternalObject(-23L, "Transferred To 3rd Party");
    }

    // thirdPartyNumber is cloned so that editing the copy's number leaves the original untouched.
    // The other fields are primitives or immutable strings and can be assigned directly.
    public ThirdPartyTransferModuleData(ThirdPartyTransferModuleData other) {
        super(other);
        this.thirdPartyNumber = (ValueHolder) other.thirdPartyNumber.clone();
        this.isRecordingEnabled = other.isRecordingEnabled;
        this.returnAfter3rdParty = other.returnAfter3rdParty;
        this.send3rdParty = other.send3rdParty;
        this.send3rdPartyVariable = other.send3rdPartyVariable;
        this.receive3rdParty = other.receive3rdParty;
        this.receive3rdPartyVariable = other.receive3rdPartyVariable;
        this.maxTimeOf3rdParty = other.maxTimeOf3rdParty;
        this.digitToInterrupt3rdParty = other.digitToInterrupt3rdParty;
        this.ringingTimeout = other.ringingTimeout;
    }

    @Override
    public String toString () {
        // Only the number and the recording flag appear here; the transfer-back settings are left
        // out.
        return "thirdPartyNumber=" + this.thirdPartyNumber + " isRecordingEnabled=" + this.isRecordingEnabled;
    }

    public static class ThirdPartyNumberVariableNotSpecifiedException extends ModuleDataException {
    }

    public static class ThirdPartyNumberConstantNotSpecified extends ModuleDataException {
        @Override
        public String getMessage() {
            return "Third party number constant not specified in module " + getModuleName();
        }
    }

    public static class ThirdPartyNumberConstantInvalidException extends ModuleDataException {
    }

    public static class ThirdPartyNumberPrefixedByOne extends ModuleDataException {
    }

    public static class ThirdPartySendDataVariableNotSpecified extends ModuleDataException {
    }

    public static class ThirdPartyReceiveDataVariableNotSpecified extends ModuleDataException {
    }

    // Lombok @Value makes min and max private final fields with getters and an all-args
    // constructor, so the thrown exception carries the allowed range for the message.
    @Value
    public static class ThirdPartyMaxTimeOfCallInvalid extends ModuleDataException {
        int min;
        int max;
    }

    @Value
    public static class ThirdPartyRingingTimeoutInvalid extends ModuleDataException {
        int min;
        int max;
    }

    @Override
    public void validate(IVRScript owner) throws ModuleDataException {
        // The first failing check wins. Variable mode fails only on a missing name. Constant mode
        // checks, in order, a null value, a leading "1", and then format validity. For example, "
        // 1234" trims to "1234", which starts with "1", so PrefixedByOne is thrown before the
        // format check runs.
        if (thirdPartyNumber.isVariableSelected() && thirdPartyNumber.getVariableName() == null) {
            throw new ThirdPartyNumberVariableNotSpecifiedException();
        } else if (!thirdPartyNumber.isVariableSelected()) {
            if (thirdPartyNumber.getConstantValue() == null) {
                throw new ThirdPartyNumberConstantNotSpecified();
            }

            if (thirdPartyNumber.getConstantValue().convertToString().trim().startsWith("1")) {
                throw new ThirdPartyNumberPrefixedByOne();
            }

            // Unlike the prefix check above, the string is not trimmed here, so any surrounding
            // spaces reach isValid.
            if (!PhoneUtils.Dnis.isValid(thirdPartyNumber.getConstantValue().convertToString(), true, getNumberFormat(owner))) {
                throw new ThirdPartyNumberConstantInvalidException();
            }
        }

        // Variable existence is only checked when an owner script is given. With a null owner,
        // only the form of the settings is validated.
        if (owner != null && thirdPartyNumber.isVariableSelected() &&
                !owner.hasVariable(thirdPartyNumber.getVariableName())) {
            throw new VariableDoesNotExistException(thirdPartyNumber.getVariableName());
        }

        // A send variable is only required when the call returns to the flow afterwards. Without
        // returnAfter3rdParty, a null send3rdPartyVariable passes.
        if (send3rdParty && returnAfter3rdParty) {
            if (send3rdPartyVariable == null) {
                throw new ThirdPartySendDataVariableNotSpecified();
            } else if (owner != null && !owner.hasVariable(send3rdPartyVariable)) {
                throw new VariableDoesNotExistException(send3rdPartyVariable);
            }

        }

        if (receive3rdParty && returnAfter3rdParty) {
            if (receive3rdPartyVariable == null) {
                throw new ThirdPartyReceiveDataVariableNotSpecified();
            } else if (owner != null && !owner.hasVariable(receive3rdPartyVariable)) {
                throw new VariableDoesNotExistException(receive3rdPartyVariable);
            }
        }

        // Both ranges are inclusive and apply only in return mode. For example, ringingTimeout 45
        // is greater than 30, so the call throws with the range 1 to 30. With returnAfter3rdParty
        // false, even 0 passes.
        if (returnAfter3rdParty) {
            if (maxTimeOf3rdParty < MIN_TIMEOUT_OF_3RD_PARTY_CALL_SEC ||
                    maxTimeOf3rdParty > MAX_TIMEOUT_OF_3RD_PARTY_CALL_SEC) {
                throw new ThirdPartyMaxTimeOfCallInvalid(MIN_TIMEOUT_OF_3RD_PARTY_CALL_SEC,
                        MAX_TIMEOUT_OF_3RD_PARTY_CALL_SEC);
            }
            if (ringingTimeout < MIN_RINGING_TIMEOUT_SEC || ringingTimeout > MAX_RINGING_TIMEOUT_SEC) {
                throw new ThirdPartyRingingTimeoutInvalid(MIN_RINGING_TIMEOUT_SEC, MAX_RINGING_TIMEOUT_SEC);
            }
        }
    }

    @Override
    public Collection<String> getVariablesInUse() {
        // Starts from the prompt variables and adds each name under the same conditions that
        // validate checks. Duplicates are not removed, so a name used twice appears twice.
        ArrayList<String> variables = new ArrayList<String>(getVariablesInPrompts());
        if (thirdPartyNumber.isVariableSelected() && (thirdPartyNumber.getVariableName() != null)) {
            variables.add(thirdPartyNumber.getVariableName());
        }

        if (returnAfter3rdParty && send3rdParty && send3rdPartyVariable != null) {
            variables.add(send3rdPartyVariable);
        }

        if (returnAfter3rdParty && receive3rdParty && receive3rdPartyVariable != null) {
            variables.add(receive3rdPartyVariable);
        }

        return variables;
    }

    public void setNumberFormat(PhoneUtils.NumberFormat numberFormat) {
        this.numberFormat = numberFormat;
    }

    public boolean hasPromptToPlay() {
        // True only when a prompt object exists and holds at least one entry.
        return prompt != null && prompt.getPromptSize() > 0;
    }

    // An explicitly set format overrides the script's format. With no owner,
    // PhoneUtils.DEFAULT_FORMAT is used, which lets validate run without a script.
    private PhoneUtils.NumberFormat getNumberFormat(IVRScript owner) {
        if (this.numberFormat != null) {
            return this.numberFormat;
        }
        return (owner != null)
                ? owner.getNumberFormat()
                : PhoneUtils.DEFAULT_FORMAT;
    }
}
