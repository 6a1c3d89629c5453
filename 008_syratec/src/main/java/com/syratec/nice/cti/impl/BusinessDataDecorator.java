/*
 * Wraps a CTI participant and adds business data when it is converted to an IMM participant.
 * Identity, agent checks, permissions and the SIP call id are all delegated to the wrapped
 * participant. Equality and hashing combine the participant with the data.
 */
package com.syratec.nice.cti.impl;

import com.syratec.nice.cti.CtiBusinessData;
import com.syratec.nice.cti.CtiParticipant;
import com.syratec.nice.cti.CtiPermission;
import com.syratec.nice.cti.CtiPermissionChecker;
import com.syratec.nice.imm.ObjectFactory;
import com.syratec.nice.imm.Participant;

/**
 * <code>CtiParticipant</code> decorator with business data parameters.
 *
 */
public final class BusinessDataDecorator implements CtiParticipant {

    @Override
    public String getDn() {
        return participant.getDn();
    }

    @Override
    public Participant toImmParticipant( final ObjectFactory jaxbObjectFactory ) {
        // Converts the wrapped participant first, then sets the converted business data on the
        // result.
        Participant immParticipant = participant.toImmParticipant(jaxbObjectFactory);
        immParticipant.setData(businessData.toImmMessageData(jaxbObjectFactory));
        return immParticipant;
    }

    @Override
    public boolean isAgent() {
        return participant == null ? false : participant.isAgent();
    }

    @Override
    public boolean checkPermissionAvailability( final CtiPermissionChecker checker,
                                                final CtiPermission permission )  {
        return participant.checkPermissionAvailability(checker, permission);
    }

    @Override
    public void setSipCallId( final String sipCallId )  {
        participant.setSipCallId(sipCallId);
    }

    @Override
    public String getSipCallId()  { return participant.getSipCallId(); }

    @Override
    public String toString() {
        return participant + " " + businessData;
    }

    @Override
    public boolean equals( final Object o ) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof BusinessDataDecorator)) {
            return false;
        }
        final BusinessDataDecorator other = (BusinessDataDecorator) o;
        if (this.participant == null ? other.participant != null : !this.participant.equals(other.participant)) {
            return false;
        }
        if (this.businessData == null ? other.businessData != null : !this.businessData.equals(other.businessData)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Combines both fields with prime 59, using 43 for a null field, which keeps it consistent
        // with equals.
        final int PRIME = 59;
        int result = 1;
        final Object $participant = participant;
        result = result * PRIME + ($participant == null ? 43 : $participant.hashCode());
        final Object $businessData = businessData;
        result = result * PRIME + ($businessData == null ? 43 : $businessData.hashCode());
        return result;
    }

    public BusinessDataDecorator( final CtiParticipant participant,
                                  final CtiBusinessData businessData )  {
        // Only enforced when assertions are enabled with -ea; otherwise null arguments are
        // accepted.
        assert participant != null;
        assert businessData != null;
        this.participant = participant;
        this.businessData = businessData;
    }

    /**
     * Package-private fields, readable by other classes in this package.
     */
    final CtiParticipant participant;
    final CtiBusinessData businessData;

}
