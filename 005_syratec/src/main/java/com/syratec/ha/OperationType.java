/*
 * Kinds of high-availability operation, with static helpers that sort an operation into
 * backup-group, domain or failover/graceful groups and map it to the PRIMARY or BACKUP side it
 * moves toward. The classifiers compare with equals on the constant, so a null argument returns
 * false from them. getSwitchoverDirection switches on its argument directly, so a null argument
 * throws there.
 */
package com.syratec.ha;

public enum OperationType {

	DOMAIN_SWITCHOVER_TO_BACKUP,
	DOMAIN_SWITCHOVER_TO_PRIMARY,
	HOST_OUT_OF_SERVICE,
	HOST_IN_SERVICE,
	PROVIDER_OUT_OF_SERVICE,
	PROVIDER_IN_SERVICE,
	DATACENTER_OUT_OF_SERVICE,
	DATACENTER_IN_SERVICE,
	BACKUP_GROUP_SWITCHOVER_TO_BACKUP,
	BACKUP_GROUP_SWITCHOVER_TO_PRIMARY,
    MAINTENANCE_PREPARE_SWITCHOVER,
    MAINTENANCE_CANCEL_SWITCHOVER,
    MAINTENANCE_SWITCHOVER,
	UNKNOWN_HA_OPERATION_TYPE,
	DOMAIN_FAILOVER_TO_PRIMARY,
	DOMAIN_FAILOVER_TO_BACKUP,
	DOMAIN_GRACEFUL_TO_PRIMARY,
	DOMAIN_GRACEFUL_TO_BACKUP;


	public static boolean isBackupGroupOperation(OperationType operationType) {
		return BACKUP_GROUP_SWITCHOVER_TO_BACKUP.equals(operationType) ||
						BACKUP_GROUP_SWITCHOVER_TO_PRIMARY.equals(operationType);
	}

	/**
	 * Covers all six DOMAIN_ operations, so anything isMgrOperation accepts is also a domain
	 * operation.
	 */
	public static boolean isDomainOperation(OperationType operationType) {
		return DOMAIN_SWITCHOVER_TO_BACKUP.equals(operationType) ||
						DOMAIN_SWITCHOVER_TO_PRIMARY.equals(operationType) ||
						DOMAIN_FAILOVER_TO_BACKUP.equals(operationType) ||
						DOMAIN_GRACEFUL_TO_BACKUP.equals(operationType) ||
						DOMAIN_FAILOVER_TO_PRIMARY.equals(operationType) ||
						DOMAIN_GRACEFUL_TO_PRIMARY.equals(operationType);
	}

	/**
	 * True only for the four failover and graceful domain operations; plain domain switchovers are
	 * excluded.
	 */
	public static boolean isMgrOperation(OperationType operationType) {
		return DOMAIN_FAILOVER_TO_PRIMARY.equals(operationType) ||
						DOMAIN_FAILOVER_TO_BACKUP.equals(operationType) ||
						DOMAIN_GRACEFUL_TO_PRIMARY.equals(operationType) ||
						DOMAIN_GRACEFUL_TO_BACKUP.equals(operationType);
	}

	/**
	 * Host, provider, datacenter, maintenance and unknown operations fall to the default and give
	 * UNKNOWN_DEPLOYMENT_TARGET; a null argument throws NullPointerException from the switch.
	 */
	public static DeploymentTarget getSwitchoverDirection(OperationType operationType) {
		switch (operationType) {
			case DOMAIN_SWITCHOVER_TO_BACKUP:
			case BACKUP_GROUP_SWITCHOVER_TO_BACKUP:
			case DOMAIN_FAILOVER_TO_BACKUP:
			case DOMAIN_GRACEFUL_TO_BACKUP:
				return DeploymentTarget.BACKUP;
			case DOMAIN_SWITCHOVER_TO_PRIMARY:
			case BACKUP_GROUP_SWITCHOVER_TO_PRIMARY:
			case DOMAIN_FAILOVER_TO_PRIMARY:
			case DOMAIN_GRACEFUL_TO_PRIMARY:
				return DeploymentTarget.PRIMARY;
			default:
				return DeploymentTarget.UNKNOWN_DEPLOYMENT_TARGET;
		}
	}
}
