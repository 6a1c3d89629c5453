/*
 * Accumulates why a domain was left out of a migration batch, as a numeric reason id plus a
 * readable message. Implementors supply only the two getter and setter pairs, and every handle
 * default applies the same two rules. The id is set only while it is still null, so the first
 * reason recorded wins and later calls keep it. The message is appended to any earlier text with
 * ", " between them, so all reasons are listed in call order.
 */
package com.syratec.ha.batchprocessing.api;

import com.syratec.ha.migration.MigrationBatchDomainSkippedReason;

import org.apache.commons.lang.StringUtils;

public interface SkipReason {
  public Integer getSkipReasonId();

  public void setSkipReasonId(Integer skipReasonId);

  public String getSkipReasonMessage();

  public void setSkipReasonMessage(String skipReasonMessage);

  /**
   * Delegates with a null extra message, so no ": ..." suffix is added.
   */
  public default void handleNotGrDomain(String domainName) {
    handleNotGrDomain(domainName, null);
  }

  /**
   * Example on an empty object: handleNotGrDomain("d1", "x") sets the NOT_GR_DOMAIN id and the
   * message "domain d1 is not GR: x". A following handleDisabledDomain("d2") leaves the id
   * unchanged and gives "domain d1 is not GR: x, domain d2 is disabled".
   */
  public default void handleNotGrDomain(String domainName, String additionalMessage) {
    if (getSkipReasonId() == null) {
      setSkipReasonId(MigrationBatchDomainSkippedReason.NOT_GR_DOMAIN.getReason());
    }

    String message = "domain " + domainName + " is not GR";
    // isNotEmpty rejects both null and "", so an empty extra message adds no trailing colon.
    if (StringUtils.isNotEmpty(additionalMessage)) {
      message += ": " + additionalMessage;
    }

    // Prepending the existing text keeps earlier reasons first; a null message means this is the
    // first reason.
    if (getSkipReasonMessage() != null) {
      message = getSkipReasonMessage() + ", " + message;
    }
    setSkipReasonMessage(message);
  }

  public default void handleDisabledDomain(String domainName) {
    if (getSkipReasonId() == null) {
      setSkipReasonId(MigrationBatchDomainSkippedReason.DISABLED_DOMAIN.getReason());
    }
    String message = "domain " + domainName + " is disabled";

    if (getSkipReasonMessage() != null) {
      message = getSkipReasonMessage() + ", " + message;
    }
    setSkipReasonMessage(message);
  }

  /**
   * Same rules with the PCO_DOMAIN id; only the domain name goes into the text.
   */
  public default void handlePCODomain(String domainName) {
    if (getSkipReasonId() == null) {
      setSkipReasonId(MigrationBatchDomainSkippedReason.PCO_DOMAIN.getReason());
    }
    String message = "domain " + domainName + " is PCO";

    if (getSkipReasonMessage() != null) {
      message = getSkipReasonMessage() + ", " + message;
    }
    setSkipReasonMessage(message);
  }

  public default void handleNoHostInTargetDc(String domainName, String targetDcName, String primHostName, String primDcName,
      String backHostName, String backDcName) {
    if (getSkipReasonId() == null) {
      setSkipReasonId(MigrationBatchDomainSkippedReason.NO_HOST_IN_TARGET_DC.getReason());
    }

    // A missing backup host or data center is shown as "not configured". The other arguments are
    // joined as they are, so a null among them prints as null.
    String backHostPretyName = backHostName == null ? "not configured" : backHostName;
    String backDcPretyName = backDcName == null ? "not configured" : backDcName;
    // Example: domain d, primary h1 in dc1, no backup, target dc2 gives "domain d with primary
    // host h1 from data center dc1 and with backup host not configured from data center not
    // configured can not move to target data center dc2".
    String message = "domain " + domainName + " with primary host " + primHostName + " from data center " + primDcName
        + " and with backup host " + backHostPretyName + " from data center " + backDcPretyName + " can not move to target data center "
        + targetDcName;
    if (getSkipReasonMessage() != null) {
      message = getSkipReasonMessage() + ", " + message;
    }
    setSkipReasonMessage(message);
  }

  public default void handleTargetFarmNotInTargetDatacenter(String bdcFarmName, String bdcFarmDcName, String targetDcName) {
    if (getSkipReasonId() == null) {
      setSkipReasonId(MigrationBatchDomainSkippedReason.TARGET_FARM_NOT_IN_TARGET_DC.getReason());
    }

    // A null farm name or farm data center becomes "not configured"; targetDcName is used
    // unchanged.
    String bdcFarmPretyName = bdcFarmName == null ? "not configured" : bdcFarmName;
    String bdcFarmDcPretyName = bdcFarmDcName == null ? "not configured" : bdcFarmDcName;
    String message = "Can not move " + bdcFarmPretyName + " from data center " + bdcFarmDcPretyName + " to target data center "
        + targetDcName;
    if (getSkipReasonMessage() != null) {
      message = getSkipReasonMessage() + ", " + message;
    }
    setSkipReasonMessage(message);
  }

  /**
   * Records a domain already being moved between hosts in another batch; all four names appear
   * verbatim in the message.
   */
  public default void handleDomainAlreadyMoving(String domainName, String sourceHostName, String targetHostName, String batchName) {
    if (getSkipReasonId() == null) {
      setSkipReasonId(MigrationBatchDomainSkippedReason.DOMAIN_ALREADY_MOVING.getReason());
    }
    String message = "Domain " + domainName + " already moving from host " + sourceHostName + " to host " + targetHostName + " in batch "
        + batchName;
    if (getSkipReasonMessage() != null) {
      message = getSkipReasonMessage() + ", " + message;
    }
    setSkipReasonMessage(message);
  }

  /**
   * The domain name is the only detail given; a null name prints as null.
   */
  public default void handleCanNotFindActiveHostForDomain(String domainName) {
    if (getSkipReasonId() == null) {
      setSkipReasonId(MigrationBatchDomainSkippedReason.CAN_NOT_FIND_ACTIVE_HOST.getReason());
    }

    String message = "Can not find active host for domain " + domainName;
    if (getSkipReasonMessage() != null) {
      message = getSkipReasonMessage() + ", " + message;
    }
    setSkipReasonMessage(message);
  }

  /**
   * Reports a domain that already sits in the target data center, naming both.
   */
  public default void handleDomainInTargetDataCenter(String domainName, String dataCenterName) {
    if (getSkipReasonId() == null) {
      setSkipReasonId(MigrationBatchDomainSkippedReason.DOMAIN_ALREADY_IN_TARGET_DC.getReason());
    }

    String message = "Domain " + domainName + " already in target data center " + dataCenterName;
    if (getSkipReasonMessage() != null) {
      message = getSkipReasonMessage() + ", " + message;
    }
    setSkipReasonMessage(message);
  }


  public default void handleDomainOnTargetHost(String domainName, String hostName) {
    if (getSkipReasonId() == null) {
      setSkipReasonId(MigrationBatchDomainSkippedReason.DOMAIN_ALREADY_ON_TARGET_HOST.getReason());
    }

    String message = "Domain " + domainName + " already has been deployed on target host " + hostName;
    if (getSkipReasonMessage() != null) {
      message = getSkipReasonMessage() + ", " + message;
    }
    setSkipReasonMessage(message);
  }

  /**
   * Only the batch name is reported; the group itself is not named in the message.
   */
  public default void handleGroupAlreadyMovingInBatch(String batchName) {
    if (getSkipReasonId() == null) {
      setSkipReasonId(MigrationBatchDomainSkippedReason.GROUP_ALREADY_MOVING.getReason());
    }

    String message = "Group already moving in batch " + batchName;
    if (getSkipReasonMessage() != null) {
      message = getSkipReasonMessage() + ", " + message;
    }
    setSkipReasonMessage(message);
  }

  public default void handlePrimaryTargetHostNotInPrimaryDc(String primaryTargetHostName, String primaryDatacenterName) {
    if (getSkipReasonId() == null) {
      setSkipReasonId(MigrationBatchDomainSkippedReason.PRIMARY_TARGET_HOST_IS_NOT_IN_PRIMARY_DC.getReason());
    }

    String message = "Primary target host " + primaryTargetHostName + " is not in primary data center " + primaryDatacenterName;
    if (getSkipReasonMessage() != null) {
      message = getSkipReasonMessage() + ", " + message;
    }
    setSkipReasonMessage(message);
  }

  /**
   * Takes no arguments, so the message is fixed text; each repeated call appends the same phrase
   * again.
   */
  public default void handlePrimaryTargetHostNotSet() {
    if (getSkipReasonId() == null) {
      setSkipReasonId(MigrationBatchDomainSkippedReason.PRIMARY_TARGET_HOST_IS_NOT_SET.getReason());
    }

    String message = "Primary target host is not set";
    if (getSkipReasonMessage() != null) {
      message = getSkipReasonMessage() + ", " + message;
    }
    setSkipReasonMessage(message);
  }

  /**
   * This method and the next are paired checks of the backup target host against the domain's GR
   * status; each records its own reason id.
   */
  public default void handleBackupTargetHostIsNotSetForGrDomain() {
    if (getSkipReasonId() == null) {
      setSkipReasonId(MigrationBatchDomainSkippedReason.BACKUP_TARGET_HOST_IS_NOT_SET_FOR_GR_DOMAIN.getReason());
    }

    String message = "Backup target host is not set for GR domain";
    if (getSkipReasonMessage() != null) {
      message = getSkipReasonMessage() + ", " + message;
    }
    setSkipReasonMessage(message);
  }

  public default void handleBackupTargetHostIsSetForNotGrDomain() {
    if (getSkipReasonId() == null) {
      setSkipReasonId(MigrationBatchDomainSkippedReason.BACKUP_TARGET_HOST_IS_SET_FOR_NOT_GR_DOMAIN.getReason());
    }

    String message = "Backup target host is set for not GR domain";
    if (getSkipReasonMessage() != null) {
      message = getSkipReasonMessage() + ", " + message;
    }
    setSkipReasonMessage(message);
  }

  /**
   * Mirrors the primary-host check for the backup side, with the backup host and data center names
   * in the message.
   */
  public default void handleBackupTargetHostNotInBackupDc(String backupTargetHostName, String backupDatacenterName) {
    if (getSkipReasonId() == null) {
      setSkipReasonId(MigrationBatchDomainSkippedReason.BACKUP_TARGET_HOST_IS_NOT_IN_BACKUP_DC.getReason());
    }

    String message = "Backup target host " + backupTargetHostName + " is not in backup data center " + backupDatacenterName;
    if (getSkipReasonMessage() != null) {
      message = getSkipReasonMessage() + ", " + message;
    }
    setSkipReasonMessage(message);
  }
}
