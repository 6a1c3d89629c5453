/*
 * Reasons a domain local migration request can be rejected, each paired with a readable
 * description. Because toString returns that description instead of the constant name, code that
 * needs the name, such as a valueOf round trip, must use name().
 */
package com.syratec.ha.migration;

public enum DomainMigrationRejectCause {
    INVALID_STATE("Invalid state"),
    INVALID_CONFIG("Invalid config"),
    DOMAIN_IS_ON_TARGET_HOST("Domain is deployed on target host"),
    DOMAIN_DISABLED("Local migration is not supported for disabled domains"),
    ACTIVE_ON_MM_HOST("Domain is deployed on MM host."),
    INVALID_TRAGET_HOST("Invalid target host"),
    TARGET_HOST_UNREACHABLE("Target host unreachable"),
    TARGET_HOST_IS_MAINTENANCE("Target host is maintenance"),
    MM_SWITCHOVER_IS_IN_PROGRESS("MM switchover is in progress"),
    MGR_SWITCHOVER_IS_IN_PROGRESS("MGR switchover is in progress"),
    INVALID_PRIMARY_HOST("Invalid primary host"),
    INVALID_BACKUP_HOST ("Invalid backup host"),
    INVALID_VERSION("11.5 version do not support local migration"),
    BACKUP_IS_NOT_REQUIRED("backup host is not required"),
    BACKUP_IS_REQUIRED("backup host is required"),
    INVALID_NAS_TIMEOUT("nas timeout must be positive or zero"),
    INVALID_ANOUNCEMENT("anouncement time is negative"),
    INVALID_MAX_SWITCHOVER_TIME("max switchover time must be 3 or more minutes"),
    SOURCE_HOST_UNREACHABLE("Source host unreachable"),
    ;

    /**
     * Holds the text that toString returns; it is package-private, so code in the same package can
     * read it directly.
     */
    String description;

    DomainMigrationRejectCause(String description) {
        this.description = description;
    }

    /**
     * With this override, logging or string concatenation shows the description: INVALID_STATE,
     * for example, prints as "Invalid state".
     */
    @Override
    public String toString() {
        return description;
    }
}
