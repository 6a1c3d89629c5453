/*
 * Represents a CTI party that is known only by its DN and device type. It builds an IMM
 * participant whose device holds the DN and type. The party is never an agent and holds no
 * permissions. The SIP call id can be set after construction and shows up in both the string form
 * and in equality.
 */
package com.syratec.nice.cti.impl;

import com.syratec.nice.cti.CtiParticipant;
import com.syratec.nice.cti.CtiPermission;
import com.syratec.nice.cti.CtiPermissionChecker;
import com.syratec.nice.imm.Device;
import com.syratec.nice.imm.DeviceType;
import com.syratec.nice.imm.ObjectFactory;
import com.syratec.nice.imm.Participant;

public final class CtiGenericParticipant implements CtiParticipant {

    @Override
    public String getDn() {
        return dn;
    }

    @Override
    public Participant toImmParticipant( final ObjectFactory jaxbObjectFactory ) {
        // Each call builds a new Device and Participant from the given factory.
        Device device = jaxbObjectFactory.createDevice();
        device.setDn(dn);
        device.setType(deviceType);
        Participant immParticipant = jaxbObjectFactory.createParticipant();
        immParticipant.setDevice(device);
        return immParticipant;
    }

    @Override
    public boolean isAgent() {
        return false;
    }

    @Override
    public boolean checkPermissionAvailability( final CtiPermissionChecker checker,
                                                final CtiPermission permission ) {
        // Always denies, without consulting the checker.
        return false;
    }

    @Override
    public void setSipCallId( final String sipCallId )  {
        this.sipCallId = sipCallId;
    }

    @Override
    public String getSipCallId()  {
        return sipCallId;
    }

    @Override
    public String toString() {
        // Appends the SIP call id when one is set. For example, dn "1001" with call id "abc" gives
        // "PARTY:<type> 1001 SIP-Call-ID:abc".
        return stringRepresentation + (sipCallId != null ? " SIP-Call-ID:" + sipCallId : "");
    }

    public CtiGenericParticipant( final String dn, final DeviceType deviceType ) {
        this.dn = dn;
        this.deviceType = deviceType;
        this.stringRepresentation = "PARTY:" + deviceType + ' ' + dn;
    }

    @Override
    public boolean equals( final Object o ) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof CtiGenericParticipant)) {
            return false;
        }
        final CtiGenericParticipant other = (CtiGenericParticipant) o;
        // Compares DN, device type, stored string and SIP call id. Because the call id can change,
        // equality and the hash code change after setSipCallId.
        if (this.getDn() == null ? other.getDn() != null : !this.getDn().equals(other.getDn())) {
            return false;
        }
        if (this.deviceType == null ? other.deviceType != null : !this.deviceType.equals(other.deviceType)) {
            return false;
        }
        if (this.stringRepresentation == null ? other.stringRepresentation != null :
            !this.stringRepresentation.equals(other.stringRepresentation)) {
            return false;
        }
        if (this.getSipCallId() == null ? other.getSipCallId() != null :
            !this.getSipCallId().equals(other.getSipCallId())) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $dn = getDn();
        result = result * PRIME + ($dn == null ? 43 : $dn.hashCode());
        final Object $deviceType = deviceType;
        result = result * PRIME + ($deviceType == null ? 43 : $deviceType.hashCode());
        final Object $stringRepresentation = stringRepresentation;
        result = result * PRIME + ($stringRepresentation == null ? 43 : $stringRepresentation.hashCode());
        final Object $sipCallId = getSipCallId();
        result = result * PRIME + ($sipCallId == null ? 43 : $sipCallId.hashCode());
        return result;
    }

    private final String dn;
    private final DeviceType deviceType;
    private final String stringRepresentation;
    /**
     * Volatile, so a call id set on one thread is seen by reads on other threads without any
     * locking.
     */
    private volatile String sipCallId;

}
