/*
 * Immutable domain record of id, name, migration state and a password-policy flag, created through
 * its Lombok builder, with helpers that classify the migration state.
 */
package com.syratec.cc.interfaces.phoenix;

import java.io.Serializable;

import lombok.Builder;
import lombok.Value;

@Value
@Builder
public class PhoenixDomainInfo implements Serializable {
	private Long domainId;
	private String domainName;
	private PhoenixMigrationState migrationState;
	private boolean pwdPolicyManagementDisabledInClassicAdmin;

	// An unknown state is treated as migrating
	public boolean isMigrating () {
		// MIGRATED counts too, so isMigrated implies isMigrating; a null state gives false.
		return (migrationState == PhoenixMigrationState.MIGRATING) || (migrationState == PhoenixMigrationState.MIGRATED) || (migrationState == PhoenixMigrationState.UNKNOWN_STATE);
	}

	public boolean isMigrated () {
		return migrationState == PhoenixMigrationState.MIGRATED;
	}
}
