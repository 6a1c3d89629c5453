/*
 * Builds the Failure records for batch operations, pairing each kind of failure with a fixed
 * integer code and an English message. Every builder is a default method, so an implementing class
 * needs no body. Each builder returns a new Failure whose unit id slot holds a domain id, a group
 * id or a generic unit id, depending on the method.
 */
package com.syratec.ha.batchprocessing.api;

public interface FailureBuilder {

    /**
     * Interface fields are implicitly public, static and final. These codes run from 1 to 18
     * without gaps and are what Failure.getFailureCode returns. JSON already built keeps the
     * number it was given, so changing a value here separates old records from the constant.
     */
    static int DOMAIN_ALREADY_MOVING_IN_BATCH = 1;
    static int DOMAIN_NOT_FOUND = 2;
    static int CAN_NOT_CREATE_MIGRATION = 3;
    static int CAN_NOT_REMOVE_MIGRATING_DOMAIN = 4;
    static int MIGRATION_NOT_FOUND = 5;
    static int CAN_NOT_REMOVE_MIGRATION = 6;
    static int CAN_NOT_CANCEL_AT_THIS_STAGE = 7;
    static int DOMAIN_NOT_MIGRATING = 8;
    static int CANNOT_FIND_GROUP = 9;
    static int GROUP_ALREADY_ADDED = 10;
    static int GROUP_UNEXPECTEDLY_FAILED = 11;
    static int CANNOT_FIND_BOARD = 12;
    static int CANNOT_SAVE_GROUP = 13;
    static int CANNOT_REMOVE_GROUP = 14;
    static int CAN_NOT_CANCEL_GROUP_AT_THIS_STAGE = 15;
    static int GROUP_NOT_MIGRATING = 16;
    static int NOT_DOMAIN_HOST = 17;
    static int PROVIDER_NOT_SUPPORTED = 18;

    /**
     * This builder takes the batch name before the domain name, while the next several builders
     * take domainName, then batchName. Check the argument order when calling them.
     */
    default Failure buildDomainAlreadyMovingInBatch(long domainId, String batchName, String domainName) {
        final String message = "Domain " + domainName + " already moving in batch " + batchName;
        return new Failure(domainId, message, DOMAIN_ALREADY_MOVING_IN_BATCH);

    }

    /**
     * For example, domainId 42 yields JSON with domainId 42, the message "Can not find domain with
     * id 42" and failureCode 2.
     */
    default Failure buildCanNotFindDomain(long domainId) {
        return new Failure(domainId, "Can not find domain with id " + domainId, DOMAIN_NOT_FOUND);
    }

    default Failure buildCanNotCreateMigrationForDomain(long domainId, String domainName, String batchName) {
        final String message = "Can not create domain migration for domain " + domainName + " in batch " + batchName;
        return new Failure(domainId, message, CAN_NOT_CREATE_MIGRATION);
    }

    default Failure buildCanNotRemoveMigratingDomain(long domainId, String domainName, String batchName) {
        final String message = "Can not remove migrating domain " + domainName + " from batch " + batchName;
        return new Failure(domainId, message, CAN_NOT_REMOVE_MIGRATING_DOMAIN);
    }

    default Failure buildMigrationNotFound(long domainId, String domainName, String batchName) {
        final String message = "Can not find migration of domain " + domainName + " in batch " + batchName;
        return new Failure(domainId, message, MIGRATION_NOT_FOUND);
    }

    default Failure buildCanNotRemoveMigration(long domainId, String domainName, String batchName) {
        final String message = "Can not remove migration of domain " + domainName + " from batch " + batchName;
        return new Failure(domainId, message, CAN_NOT_REMOVE_MIGRATION);
    }

    default Failure buildCanNotCancelAtThisStage(long domainId, String domainName, String batchName) {
        final String message = "Can not cancel migration of domain " + domainName + " from batch " + batchName;
        return new Failure(domainId, message, CAN_NOT_CANCEL_AT_THIS_STAGE);
    }

    default Failure buildDomainNotMigrating(long domainId, String domainName, String batchName) {
        final String message = "domain " + domainName + " from batch " + batchName + " is not migrating";
        return new Failure(domainId, message, DOMAIN_NOT_MIGRATING);
    }

    /**
     * The group id is stored under the domainId key, so getUnitId returns it. The Long is unboxed
     * for the long parameter of Failure, so a null id throws NullPointerException here.
     */
    default Failure buildCanNotFindMaintenanceGroup(Long maintenanceGroupId) {
        final String message = "Cannot find maintenance group with id " + maintenanceGroupId;
        return new Failure(maintenanceGroupId, message, CANNOT_FIND_GROUP);
    }

    default Failure buildGroupAlreadyAdded(Long groupId) {
        final String message = "Maintenance group with id " + groupId + " already added";
        return new Failure(groupId, message, GROUP_ALREADY_ADDED);
    }

    /**
     * The code is GROUP_UNEXPECTEDLY_FAILED (11). Callers that see it learn nothing more than the
     * group id in the message.
     */
    default Failure buildUnexpectedFailure(Long groupId) {
        final String message = "Maintenance group with id " + groupId + " unexpectedly failed";
        return new Failure(groupId, message, GROUP_UNEXPECTEDLY_FAILED);
    }

    /**
     * Only the group id becomes the unit, and boardId appears only in the message. For example,
     * group 3 and board 9 give unit 3 and the message "Cannot find board with id 9".
     */
    default Failure buildCannotFindBoard(Long groupId, Long boardId) {
        final String message = "Cannot find board with id " + boardId;
        return new Failure(groupId, message, CANNOT_FIND_BOARD);
    }

    default Failure buildCannotSaveGroupMigration(Long groupId) {
        final String message = "Cannot save group migration, group id is " + groupId;
        return new Failure(groupId, message, CANNOT_SAVE_GROUP);
    }

    /**
     * Unlike the other group builders, this one takes a primitive long, so a caller holding a Long
     * unboxes it at the call site.
     */
    default Failure buildCannotRemoveGroup(long groupId) {
        final String message = "Cannot remove group migration, group id is " + groupId;
        return new Failure(groupId, message, CANNOT_REMOVE_GROUP);
    }

    default Failure buildCanNotCancelGroupMigrationAtThisStage(Long groupId, String batchName) {
        final String message = "Can not cancel migration of group with id " + groupId + " from batch " + batchName;
        return new Failure(groupId, message, CAN_NOT_CANCEL_GROUP_AT_THIS_STAGE);
    }

    default Failure buildGroupNotMigrating(Long groupId, String batchName) {
        final String message = "Group with id " + groupId + " from batch " + batchName + " is not migrating";
        return new Failure(groupId, message, GROUP_NOT_MIGRATING);
    }

    /**
     * The stored unit is unitId. hostId appears only in the message, and a null hostId prints as
     * "null".
     */
    default Failure buildNotDomainHost(long unitId, Long hostId) {
        final String message = "Host with id " + hostId + " is not domain host";
        return new Failure(unitId, message, NOT_DOMAIN_HOST);
    }

    /**
     * The version string is only concatenated into the message and is not checked. For example,
     * "2.1" gives "Batch functionality is not supported in version 2.1" with code 18.
     */
    default Failure buildProviderNotSupported(long unitId, String version) {
        final String message = "Batch functionality is not supported in version " + version;
        return new Failure(unitId, message, PROVIDER_NOT_SUPPORTED);
    }
}
