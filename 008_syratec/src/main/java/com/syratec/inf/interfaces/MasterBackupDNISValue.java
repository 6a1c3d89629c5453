package com.syratec.inf.interfaces;

import java.io.Serializable;

/**
 * A master DNIS of a partition with the names of its backup DNIS and of its DNISes in the backup
 * data center, and the campaign and user it is assigned to.
 */
public class MasterBackupDNISValue implements Serializable, IdObject<Long> {

    private static final long serialVersionUID = 1L;

    /**
     * All fields are final; only the master DNIS is a full value, the others are kept as names or
     * ids.
     */
    private final DNISValue masterDNIS;
    private final String backupDNIS;
    private final String bdcMasterDNIS;
    private final String bdcBackupDNIS;
    private final Long campaignId;
    private final Long userId;

    public MasterBackupDNISValue(DNISValue masterDNIS, String backupDNIS, String bdcMasterDNIS, String bdcBackupDNIS,
        Long campaignId, Long userId) {
        this.masterDNIS = masterDNIS;
        this.backupDNIS = backupDNIS;
        this.bdcMasterDNIS = bdcMasterDNIS;
        this.bdcBackupDNIS = bdcBackupDNIS;
        this.campaignId = campaignId;
        this.userId = userId;
    }

    /**
     * The id of the master DNIS.
     */
    @Override
    public Long getId() {
        // Read from the master DNIS on each call, not stored here; a null master DNIS throws
        // NullPointerException.
        return masterDNIS.getId();
    }

    public DNISValue getMasterDNIS() {
        return masterDNIS;
    }

    /**
     * The name (number) of the backup DNIS; null when there is none.
     */
    public String getBackupDNIS() {
        return backupDNIS;
    }

    public String getBDCMasterDNIS() {
        return bdcMasterDNIS;
    }

    public String getBDCBackupDNIS() {
        return bdcBackupDNIS;
    }

    public Long getCampaignId() {
        return campaignId;
    }

    public Long getUserId() {
        return userId;
    }

    @Override
    public String toString() {
        // The master DNIS is printed by its own toString.
        return "{master=" + masterDNIS + " backup=" + backupDNIS + " bdcMaster=" + bdcMasterDNIS + " bdcBackup=" + bdcBackupDNIS
            + " campaignId=" + campaignId + " userId=" + userId + "}";
    }
}
