package com.syratec.ws.admin.rest.api.systemsettings.dnises.model;

import com.syratec.inf.interfaces.MasterBackupDNISValue;

import java.util.Optional;

/**
 * What a DNIS is assigned to: a campaign or a user.
 */
public enum RDnisOwnerType {
    CAMPAIGN {
        @Override
        public void accept(RDnisOwnerTypeVisitor visitor) {
            visitor.visitCampaign(this);
        }
    },
    USER {
        @Override
        public void accept(RDnisOwnerTypeVisitor visitor) {
            visitor.visitUser(this);
        }
    };

    /**
     * Each constant calls its own visitor method, so a new constant needs a new visitor method.
     */
    public abstract void accept(RDnisOwnerTypeVisitor visitor);

    /** The owner kind of the DNIS pair: its campaign if it has one, else its user; empty if neither. */
    public static Optional<RDnisOwnerType> fromDomainValue(MasterBackupDNISValue value) {
        if (value.getCampaignId() != null) {
            return Optional.of(CAMPAIGN);
        }
        if (value.getUserId() != null) {
            return Optional.of(USER);
        }
        // A pair with neither id has no owner type; there is no default.
        return Optional.empty();
    }
}
