/*
 * Immutable description of one domain: its id, name, migration state and whether password policy
 * management is disabled in classic admin. Instances come from the nested builder, whose build()
 * passes the collected fields to the package-private constructor. Lombok generates toString,
 * equals and hashCode over the four fields, so two instances with equal field values compare
 * equal. isMigrating and isMigrated read nothing but the stored migration state.
 */
package com.syratec.cc.interfaces.phoenix;

import java.io.Serializable;

import lombok.EqualsAndHashCode;
import lombok.ToString;

@ToString
@EqualsAndHashCode
public final class PhoenixDomainInfo implements Serializable {

    private final Long domainId;
    private final String domainName;
    private final PhoenixMigrationState migrationState;

    private final boolean pwdPolicyManagementDisabledInClassicAdmin;

    /**
     * True for MIGRATING, MIGRATED and UNKNOWN_STATE, so a migrated domain also counts as
     * migrating and an unknown state is treated the same way. Any other state gives false, as does
     * a null state, because the comparisons are by reference.
     */
    public boolean isMigrating() {
        return migrationState == PhoenixMigrationState.MIGRATING
                || migrationState == PhoenixMigrationState.MIGRATED
                || migrationState == PhoenixMigrationState.UNKNOWN_STATE;
    }

    public boolean isMigrated() {
        return migrationState == PhoenixMigrationState.MIGRATED;
    }


    /**
     * Package-private, so code outside this package has to go through builder().
     */
    PhoenixDomainInfo(Long domainId, String domainName, PhoenixMigrationState migrationState,
                      boolean pwdPolicyManagementDisabledInClassicAdmin) {
        this.domainId = domainId;
        this.domainName = domainName;
        this.migrationState = migrationState;

        this.pwdPolicyManagementDisabledInClassicAdmin = pwdPolicyManagementDisabledInClassicAdmin;
    }

    public static PhoenixDomainInfoBuilder builder() {
        return new PhoenixDomainInfoBuilder();
    }

    public Long getDomainId() {
        return this.domainId;
    }

    public String getDomainName() {
        return this.domainName;
    }

    public PhoenixMigrationState getMigrationState() {
        return this.migrationState;
    }

    public boolean isPwdPolicyManagementDisabledInClassicAdmin() {
        return this.pwdPolicyManagementDisabledInClassicAdmin;
    }

    /**
     * Fields start as null, or false for the flag, so anything left unset reaches the instance
     * that way; a builder that never sets migrationState yields isMigrating() == false. Each
     * build() call creates a new instance from the builder's current values.
     */
    public static class PhoenixDomainInfoBuilder {
        private Long domainId;
        private String domainName;
        private PhoenixMigrationState migrationState;

        private boolean pwdPolicyManagementDisabledInClassicAdmin;

        PhoenixDomainInfoBuilder() {
        }

        public PhoenixDomainInfoBuilder domainId(Long domainId) {
            this.domainId = domainId;
            return this;
        }

        public PhoenixDomainInfoBuilder domainName(String domainName) {
            this.domainName = domainName;
            return this;
        }

        public PhoenixDomainInfoBuilder migrationState(PhoenixMigrationState migrationState) {
            this.migrationState = migrationState;
            return this;
        }

        public PhoenixDomainInfoBuilder pwdPolicyManagementDisabledInClassicAdmin(boolean pwdPolicyManagementDisabledInClassicAdmin) {
            this.pwdPolicyManagementDisabledInClassicAdmin = pwdPolicyManagementDisabledInClassicAdmin;
            return this;
        }

        public PhoenixDomainInfo build() {
            return new PhoenixDomainInfo(this.domainId, this.domainName, this.migrationState,
                    this.pwdPolicyManagementDisabledInClassicAdmin);
        }

        @Override
        public String toString() {
            return "PhoenixDomainInfo.PhoenixDomainInfoBuilder(domainId=" + this.domainId + ", domainName=" + this.domainName + ", migrationState=" + this.migrationState + ", pwdPolicyManagementDisabledInClassicAdmin=" + this.pwdPolicyManagementDisabledInClassicAdmin + ")";
        }
    }
}
