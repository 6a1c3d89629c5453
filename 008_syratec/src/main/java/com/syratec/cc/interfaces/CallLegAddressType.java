/*
 * Names the kinds of party a call leg can address and sends each constant to its own visitor
 * method through accept, so callers can branch by kind without a switch.
 */
package com.syratec.cc.interfaces;

/**
 * Kinds of party a call leg can be addressed to.
 */
public enum CallLegAddressType {
    /**
     * Each constant overrides the abstract accept, so a new constant cannot compile without its
     * own body, and the visitor would need a matching method.
     */
    AGENT {
        public <R> R accept(CallLegAddressTypeVisitor<R> visitor) {
            return visitor.visitAgent();
        }
    },
    SKILL {
        public <R> R accept(CallLegAddressTypeVisitor<R> visitor) {
            return visitor.visitSkill();
        }
    },
    CAMPAIGN {
        public <R> R accept(CallLegAddressTypeVisitor<R> visitor) {
            return visitor.visitCampaign();
        }
    },
    NETWORK {
        public <R> R accept(CallLegAddressTypeVisitor<R> visitor) {
            return visitor.visitNetwork();
        }
    },
    VOICEMAIL {
        public <R> R accept(CallLegAddressTypeVisitor<R> visitor) {
            return visitor.visitVoicemail();
        }
    };

    /**
     * Calls the visitor's method for this kind.
     */
    public abstract <R> R accept(CallLegAddressTypeVisitor<R> visitor);
}
