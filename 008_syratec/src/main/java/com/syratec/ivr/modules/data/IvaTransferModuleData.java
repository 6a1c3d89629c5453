/*
 * Holds and checks the settings of a module that transfers a call to an IVA project through a
 * provider, with optional variables to send and receive data, a time limit in minutes and an
 * optional auth profile. The copy constructor duplicates every field and gives the copy its own
 * auth-profile holder. validate runs the checks in a fixed order and stops at the first failure.
 * getVariablesInUse and restoreExternalObjects extend the base class results with this module's
 * variables and its constant auth profile.
 */
package com.syratec.ivr.modules.data;

import com.syratec.cc.objects.ObjectType;
import com.syratec.cc.objects.ObjectsCache;
import com.syratec.ivr.common.ExternalObject;
import com.syratec.ivr.common.ExternalObjectHolder;
import com.syratec.ivr.common.IVRScript;
import com.syratec.ivr.common.ModuleDataException;
import com.syratec.util.Pair;
import com.syratec.util.StrUtils;

import java.util.ArrayList;
import java.util.Collection;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

import lombok.Data;

/**
 * Data of the "Transfer to IVA" module.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement
@Data
public class IvaTransferModuleData extends ModuleData {

    /**
     * The valid range for maxTime is 1 to 30 inclusive, and new data starts at the upper bound.
     */
    public static final int MIN_TIMEOUT_WITH_IVA_MINUTE = 1;
    public static final int MAX_TIMEOUT_WITH_IVA_MINUTE = 30;
    public static final int DEF_TIMEOUT_WITH_IVA_MINUTE = 30;

    private String  projectName;
    private String  provider;
    private boolean sendData;
    private String  sendDataVariable;
    private boolean receiveData;
    private String  receiveDataVariable;
    private int     maxTime = DEF_TIMEOUT_WITH_IVA_MINUTE;
    private ExternalObjectHolder authProfileHolder;

    public IvaTransferModuleData() {
        super();
        // Sets the inherited dispo to a fixed ExternalObject named "Caller Disconnected".
        this.dispo = new ExternalObject(-17L, "Caller Disconnected");
    }

    public IvaTransferModuleData(IvaTransferModuleData moduleData) {
        super(moduleData);
        this.projectName = moduleData.projectName;
        this.provider = moduleData.provider;
        this.sendData = moduleData.sendData;
        this.sendDataVariable = moduleData.sendDataVariable;
        this.receiveData = moduleData.receiveData;
        this.receiveDataVariable = moduleData.receiveDataVariable;
        this.maxTime = moduleData.maxTime;
        // A null holder stays null in the copy, which means no auth profile is configured.
        if (moduleData.authProfileHolder != null)
            this.authProfileHolder = new ExternalObjectHolder(moduleData.authProfileHolder);
    }

    public String toString() {
        return "projectName=" + this.projectName + " provider=" + provider + " returnAfterIva=" + " sendData=" + sendData + " sendDataVariable=" + sendDataVariable + " receiveData=" + receiveData + " receiveDataVariable=" + receiveDataVariable + " authProfileHolder=" + authProfileHolder;
    }

    /**
     * Project name, then provider, then send and receive variables, then maxTime, then auth
     * profile; only the first failing check is reported. Blank names (null, empty or whitespace
     * per StrUtils.isBlank) are rejected.
     */
    public void validate(IVRScript owner) throws ModuleDataException {
        if (StrUtils.isBlank((projectName))) {
            throw new ProjectNameNotSpecifiedException();
        }
        if (StrUtils.isBlank((provider))) {
            throw new ProviderNotSpecifiedException();
        }

        validateSendSettings(owner);
        validateReceiveSettings(owner);
        validateMaxTime();
        if (authProfileHolder != null)
            validateAuthProfile(owner);
    }

    /**
     * A variable-based profile needs a variable name that the owning script declares, while a
     * constant profile needs a non-empty object name. A null owner skips the existence check.
     */
    private void validateAuthProfile(IVRScript owner) throws QueryData.AuthProfileVariableNotSpecifiedException, QueryData.AuthProfileVariableDoesNotExistException, QueryData.AuthProfileNameNotSpecifiedException {
        if (authProfileHolder.isVarSelected()) {
            if (authProfileHolder.getVariableName() == null)
                throw new QueryData.AuthProfileVariableNotSpecifiedException();
            if (owner != null && !owner.hasVariable(authProfileHolder.getVariableName()))
                throw new QueryData.AuthProfileVariableDoesNotExistException(authProfileHolder.getVariableName());

        } else {
            if (StrUtils.isEmpty(authProfileHolder.getExtrnalObj().getName()))
                throw new QueryData.AuthProfileNameNotSpecifiedException();
        }
    }

    private void validateMaxTime() throws MaxTimeInvalid {
        // For example, 0 or 31 throws MaxTimeInvalid(1, 30), while 1 and 30 pass.
        if ((maxTime < MIN_TIMEOUT_WITH_IVA_MINUTE) || (maxTime > MAX_TIMEOUT_WITH_IVA_MINUTE))
            throw new MaxTimeInvalid(MIN_TIMEOUT_WITH_IVA_MINUTE, MAX_TIMEOUT_WITH_IVA_MINUTE);
    }

    private void validateReceiveSettings(IVRScript owner) throws ReceiveDataVariableNotSpecified, VariableDoesNotExistException {
        // When receiving is off, the variable is not checked, so a stale value may stay stored
        // without error.
        if (!receiveData)
            return;

        if (receiveDataVariable == null)
            throw new ReceiveDataVariableNotSpecified();

        // Existence is checked only when an owner script is given, so a null owner validates names
        // without looking them up.
        if (owner != null && !owner.hasVariable(receiveDataVariable)) {
            throw new VariableDoesNotExistException(receiveDataVariable);
        }
    }

    private void validateSendSettings(IVRScript owner) throws SendDataVariableNotSpecified, VariableDoesNotExistException {
        if (!sendData)
            return;

        if (sendDataVariable == null)
            throw new SendDataVariableNotSpecified();

        if (owner != null && !owner.hasVariable(sendDataVariable)) {
            throw new VariableDoesNotExistException(sendDataVariable);
        }
    }


    /**
     * Starts from the prompt variables of the base class and adds the send, receive and
     * auth-profile variables only where they are in effect. The list is not deduplicated, so a
     * variable used twice appears twice.
     */
    public Collection<String> getVariablesInUse() {
        ArrayList<String> variables = new ArrayList<String>(getVariablesInPrompts());

        if (sendData && sendDataVariable != null) {
            variables.add(sendDataVariable);
        }

        if (receiveData && receiveDataVariable != null)
            variables.add(receiveDataVariable);

        if (authProfileHolder != null && authProfileHolder.isVarSelected() && authProfileHolder.getVariableName() != null)
            variables.add(authProfileHolder.getVariableName());

        return variables;
    }

    public Collection<Pair<String, ObjectType>> restoreExternalObjects(ObjectsCache cache, boolean isOriginalDomain) {
        Collection<Pair<String, ObjectType>> objectsToBeReviewed = super.restoreExternalObjects(cache, isOriginalDomain);

        // Only a constant auth profile refers to a stored object. A variable-selected one is
        // resolved at run time and has nothing to restore.
        if (authProfileHolder != null && !authProfileHolder.isVarSelected()) {
            ExternalObject extrnalObj = authProfileHolder.getExtrnalObj();
            if (!restoreExternalObject(cache, ObjectType.AUTH_PROFILE, extrnalObj, isOriginalDomain)) {
                // When the profile cannot be found in the cache, its name is added to the returned
                // review list, which the helper may replace, so the result is reassigned.
                objectsToBeReviewed = addObjectInfoToListHelper(objectsToBeReviewed, extrnalObj.getName(), ObjectType.AUTH_PROFILE);
            }
        }
        return objectsToBeReviewed;
    }

    public static class ProjectNameNotSpecifiedException extends ModuleDataException {
        public ProjectNameNotSpecifiedException() {
            super();
        }
    }

    public static class ProviderNotSpecifiedException extends ModuleDataException {
        public ProviderNotSpecifiedException() {
            super();
        }
    }

    public static class SendDataVariableNotSpecified extends ModuleDataException {
        public SendDataVariableNotSpecified() {
            super();
        }
    }

    public static class ReceiveDataVariableNotSpecified extends ModuleDataException {
        public ReceiveDataVariableNotSpecified() {
            super();
        }
    }

    /**
     * Lombok generates a constructor taking min and max, plus their getters, so the handler can
     * show the allowed range.
     */
    @lombok.Value
    public static final class MaxTimeInvalid extends ModuleDataException {

        private final int min;
        private final int max;
    }
}
