/*
 * Holds the ANI choices a dial profile uses for transfers and conferences: an ANI group id, a
 * contact field id and separate default ANI strings for transfers and for conferences. All four
 * fields are nullable and settable, and equality, hashing and the text form each take in every one
 * of them.
 */
package com.syratec.cc.interfaces;

import java.io.Serializable;
import java.util.Objects;

/**
 * How a dial profile picks the ANI of transfers and conferences: default ANIs, an ANI group or a
 * contact field holding the ANI.
 */
public class DialProfileAniSettingsForTransfConfValue implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Boxed ids, so an unset group or field is null; Objects.equals in equals treats two nulls as
     * equal.
     */
    private Long aniGroup;
    private Long contactFieldForANI;
    private String defaultANITransfers;
    private String defaultANIConferences;

    public DialProfileAniSettingsForTransfConfValue() {
    }

    public Long getAniGroup() {
        return aniGroup;
    }

    public void setAniGroup(Long aniGroup) {
        this.aniGroup = aniGroup;
    }

    public Long getContactFieldForANI() {
        return contactFieldForANI;
    }

    public void setContactFieldForANI(Long contactFieldForANI) {
        this.contactFieldForANI = contactFieldForANI;
    }

    public String getDefaultANITransfers() {
        return defaultANITransfers;
    }

    public void setDefaultANITransfers(String defaultANITransfers) {
        this.defaultANITransfers = defaultANITransfers;
    }

    public String getDefaultANIConferences() {
        return defaultANIConferences;
    }

    public void setDefaultANIConferences(String defaultANIConferences) {
        this.defaultANIConferences = defaultANIConferences;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // getClass rather than instanceof: only objects of exactly this class can be equal.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        DialProfileAniSettingsForTransfConfValue that = (DialProfileAniSettingsForTransfConfValue) o;
        return Objects.equals(aniGroup, that.aniGroup)
                && Objects.equals(contactFieldForANI, that.contactFieldForANI)
                && Objects.equals(defaultANITransfers, that.defaultANITransfers)
                && Objects.equals(defaultANIConferences, that.defaultANIConferences);
    }

    @Override
    public int hashCode() {
        // Same four fields as equals, so equal settings hash alike.
        return Objects.hash(aniGroup, contactFieldForANI, defaultANITransfers, defaultANIConferences);
    }

    @Override
    public String toString() {
        return "{aniGroup=" + aniGroup + " contactFieldForANI=" + contactFieldForANI + " defaultANITransfers="
                + defaultANITransfers + " defaultANIConferences=" + defaultANIConferences + '}';
    }
}
