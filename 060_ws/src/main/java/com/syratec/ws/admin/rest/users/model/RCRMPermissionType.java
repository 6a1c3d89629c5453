package com.syratec.ws.admin.rest.users.model;

import com.syratec.ws.admin.rest.common.api.model.DomainConvertable;

/**
 * The permissions of the CRM manager role. Each is the index of its flag in the user's flags; an inverse
 * permission is granted when its flag is clear. Index 0: the permission is not held in a flag.
 */
public enum RCRMPermissionType implements DomainConvertable<Integer> {
    /**
     * The only CRM permission. It is not inverse, so it is granted when flag 177 is set.
     */
    CAN_ACCESS_W2C(177);

    private final int flagIndex;
    /**
     * False for every constant of this type.
     */
    private final boolean inverse;

    RCRMPermissionType(int flagIndex) {
        this(flagIndex, false);
    }

    RCRMPermissionType(int flagIndex, boolean inverse) {
        this.flagIndex = flagIndex;
        this.inverse = inverse;
    }

    /** The index of the permission's flag in the user's flags. */
    @Override
    public Integer toDomain() {
        return flagIndex;
    }

    public boolean isInverse() {
        return inverse;
    }
}
