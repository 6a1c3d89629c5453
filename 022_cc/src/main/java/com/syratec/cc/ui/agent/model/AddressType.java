/*
 * Each constant answers accept by calling the one visitor method for its own kind, so a visitor
 * handles every kind without a switch. A new constant needs its own accept body and a matching
 * method in AddressTypeVisitor.
 */
package com.syratec.cc.ui.agent.model;

/** The kinds of party an agent can call, transfer or conference to. */
public enum AddressType {
    AGENT {
        public <R> R accept(AddressTypeVisitor<R> visitor) {
            return visitor.visitAgent();
        }
    },
    SKILL {
        public <R> R accept(AddressTypeVisitor<R> visitor) {
            return visitor.visitSkill();
        }
    },
    CAMPAIGN {
        public <R> R accept(AddressTypeVisitor<R> visitor) {
            return visitor.visitCampaign();
        }
    },
    EXTERNAL {
        public <R> R accept(AddressTypeVisitor<R> visitor) {
            return visitor.visitExternal();
        }
    },
    SPEED_DIAL {
        public <R> R accept(AddressTypeVisitor<R> visitor) {
            return visitor.visitSpeedDial();
        }
    };

    public abstract <R> R accept(AddressTypeVisitor<R> visitor);
}
