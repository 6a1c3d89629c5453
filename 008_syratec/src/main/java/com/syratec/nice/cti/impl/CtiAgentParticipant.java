/*
 * Makes a plain participant into an agent by pairing it with a user id. The DN, device and SIP
 * call id come from a participant built by CtiParticipantFactory, while the user id is added as
 * the agent id and used for permission checks. The string form is fixed at construction.
 */
package com.syratec.nice.cti.impl;

import com.syratec.nice.cti.CtiParticipant;
import com.syratec.nice.cti.CtiParticipantFactory;
import com.syratec.nice.cti.CtiPermission;
import com.syratec.nice.cti.CtiPermissionChecker;
import com.syratec.nice.imm.DeviceType;
import com.syratec.nice.imm.ObjectFactory;
import com.syratec.nice.imm.Participant;

public final class CtiAgentParticipant implements CtiParticipant {

    @Override
    public String getDn() {
        return participant.getDn();
    }

    @Override
    public Participant toImmParticipant( final ObjectFactory jaxbObjectFactory ) {
        Participant immParticipant = participant.toImmParticipant(jaxbObjectFactory);
        // The agent id is the user id in decimal, so user 42 becomes "42".
        immParticipant.setAgentID(Long.toString(userId));
        return immParticipant;
    }

    @Override
    public boolean isAgent() {
        // Always an agent, whatever the wrapped participant reports.
        return true;
    }

    @Override
    public boolean checkPermissionAvailability( final CtiPermissionChecker checker,
                                                final CtiPermission permission )  {
        // Permissions are looked up by user id, not by DN.
        return checker.isAvailablePermission(userId, permission);
    }

    @Override
    public void setSipCallId( final String sipCallId )  {
        participant.setSipCallId(sipCallId);
    }

    @Override
    public String getSipCallId()  {
        return participant.getSipCallId();
    }

    @Override
    public String toString() {
        return stringRepresentation;
    }

    public CtiAgentParticipant(final long userId, final String dn, final DeviceType deviceType) {
        this.participant = CtiParticipantFactory.createCtiParticipant(dn, deviceType);
        this.userId = userId;
        // Captured once, so it shows the wrapped participant as it was at construction. Later
        // changes to that participant's toString, such as a SIP call id set afterwards, do not
        // appear here.
        this.stringRepresentation = "AGENT:" + userId + " " + participant.toString();
    }

    @Override
    public boolean equals( final Object o ) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof CtiAgentParticipant)) {
            return false;
        }
        final CtiAgentParticipant other = (CtiAgentParticipant) o;
        // Equality needs the same wrapped participant, user id and stored string.
        if (this.participant == null ? other.participant != null : !this.participant.equals(other.participant)) {
            return false;
        }
        if (this.userId != other.userId) {
            return false;
        }
        if (this.stringRepresentation == null ? other.stringRepresentation != null : !this.stringRepresentation.equals(
                other.stringRepresentation)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $participant = participant;
        result = result * PRIME + ($participant == null ? 43 : $participant.hashCode());
        final long $userId = userId;
        // Folds the 64-bit id into an int by XOR-ing its high and low halves; user id 5
        // contributes 5.
        result = result * PRIME + (int) ($userId >>> 32 ^ $userId);
        final Object $stringRepresentation = stringRepresentation;
        result = result * PRIME + ($stringRepresentation == null ? 43 : $stringRepresentation.hashCode());
        return result;
    }

    private final CtiParticipant participant;
    private final long userId;
    private final String stringRepresentation;

}
