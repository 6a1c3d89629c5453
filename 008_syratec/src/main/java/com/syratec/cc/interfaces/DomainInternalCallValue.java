/*
 * Immutable pair of a queue timeout for internal calls and a flag for moving them to the skill
 * voicemail. Both are stored as given, with no range check, and no unit is fixed for the timeout
 * here. Equality and hash cover both fields, so the value can be compared or used as a hash key.
 */
package com.syratec.cc.interfaces;

import java.io.Serializable;
import java.util.Objects;

/**
 * Settings of internal calls between users: how long they wait in queue and whether they go to
 * the skill voicemail after that.
 */
public class DomainInternalCallValue implements Serializable {

    private static final long serialVersionUID = 1L;

    private final int queueTimeout;
    private final boolean transferToSkillVm;

    public DomainInternalCallValue(int queueTimeout, boolean transferToSkillVm) {
        this.queueTimeout = queueTimeout;
        this.transferToSkillVm = transferToSkillVm;
    }

    public int getQueueTimeout() {
        return queueTimeout;
    }

    public boolean isTransferToSkillVm() {
        return transferToSkillVm;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof DomainInternalCallValue)) {
            return false;
        }
        DomainInternalCallValue that = (DomainInternalCallValue) o;
        // Both fields are primitives, so == compares them and there is no null case.
        return queueTimeout == that.queueTimeout && transferToSkillVm == that.transferToSkillVm;
    }

    @Override
    public int hashCode() {
        return Objects.hash(queueTimeout, transferToSkillVm);
    }

    @Override
    public String toString() {
        return "{queueTimeout=" + queueTimeout + " transferToSkillVm=" + transferToSkillVm + '}';
    }
}
