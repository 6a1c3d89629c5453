/*
 * Holds the outbound ANI choices of a dial profile as plain settable fields: a default ANI string,
 * an ANI group id, a contact field id, and three switches about manual calls and the agent's DID
 * number. Equality, hashing and the text form each cover all six fields, so two settings objects
 * compare equal only when every choice matches.
 */
package com.syratec.cc.interfaces;

import java.io.Serializable;
import java.util.Objects;

/**
 * How a dial profile picks the ANI of outbound calls: a default ANI, an ANI group, a contact field
 * holding the ANI, or the agent's DID number.
 */
public class DialProfileAniSettingsForOutboundValue implements Serializable {

    private static final long serialVersionUID = 1L;

    private String defaultANI;
    /**
     * Boxed ids may be null; equals and hashCode handle null through Objects, with null equal only
     * to null.
     */
    private Long aniGroup;
    private boolean applyAniGroupToManual;
    private Long contactFieldForANI;
    private boolean applyMappingToManual;
    private boolean useAgentDIDNumberForOutbANI;

    public DialProfileAniSettingsForOutboundValue() {
    }

    public String getDefaultANI() {
        return defaultANI;
    }

    public void setDefaultANI(String defaultANI) {
        this.defaultANI = defaultANI;
    }

    public Long getAniGroup() {
        return aniGroup;
    }

    public void setAniGroup(Long aniGroup) {
        this.aniGroup = aniGroup;
    }

    /**
     * Named without the is/get prefix, so JavaBeans introspection sees only the setter for this
     * flag; callers use this exact name, as for applyMappingToManual.
     */
    public boolean applyAniGroupToManual() {
        return applyAniGroupToManual;
    }

    public void setApplyAniGroupToManual(boolean applyAniGroupToManual) {
        this.applyAniGroupToManual = applyAniGroupToManual;
    }

    public Long getContactFieldForANI() {
        return contactFieldForANI;
    }

    public void setContactFieldForANI(Long contactFieldForANI) {
        this.contactFieldForANI = contactFieldForANI;
    }

    public boolean applyMappingToManual() {
        return applyMappingToManual;
    }

    public void setApplyMappingToManual(boolean applyMappingToManual) {
        this.applyMappingToManual = applyMappingToManual;
    }

    public boolean isUseAgentDIDNumberForOutbANI() {
        return useAgentDIDNumberForOutbANI;
    }

    public void setUseAgentDIDNumberForOutbANI(boolean useAgentDIDNumberForOutbANI) {
        this.useAgentDIDNumberForOutbANI = useAgentDIDNumberForOutbANI;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // getClass check: a subclass instance is never equal to this class.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        DialProfileAniSettingsForOutboundValue that = (DialProfileAniSettingsForOutboundValue) o;
        // Booleans first, then the nullable fields through Objects.equals; hashCode below uses the
        // same six fields, keeping equal objects on equal hashes.
        return applyAniGroupToManual == that.applyAniGroupToManual
                && applyMappingToManual == that.applyMappingToManual
                && useAgentDIDNumberForOutbANI == that.useAgentDIDNumberForOutbANI
                && Objects.equals(defaultANI, that.defaultANI)
                && Objects.equals(aniGroup, that.aniGroup)
                && Objects.equals(contactFieldForANI, that.contactFieldForANI);
    }

    @Override
    public int hashCode() {
        return Objects.hash(defaultANI, aniGroup, applyAniGroupToManual, contactFieldForANI, applyMappingToManual,
                useAgentDIDNumberForOutbANI);
    }

    @Override
    public String toString() {
        return "{defaultANI=" + defaultANI + " aniGroup=" + aniGroup + " applyAniGroupToManual=" + applyAniGroupToManual
                + " contactFieldForANI=" + contactFieldForANI + " applyMappingToManual=" + applyMappingToManual
                + " useAgentDIDNumberForOutbANI=" + useAgentDIDNumberForOutbANI + '}';
    }
}
