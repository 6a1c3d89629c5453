package com.syratec.scheduler.sum;

import com.syratec.inf.DBInfo;
import com.syratec.inf.SqlUtil;
import com.syratec.inf.dc.CRMRecordsResource;
import com.syratec.inf.dc.CRMResource;
import com.syratec.inf.dc.CampaignStateResource;
import com.syratec.inf.dc.DCClient;
import com.syratec.inf.dc.DNCResource;
import com.syratec.inf.dc.DialListResource;
import com.syratec.inf.dc.Resource;
import com.syratec.util.StrUtils;
import com.syratec.util.TransactionPerformer;
import com.syratec.util.Transactional;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.jboss.logging.Logger;

/**
 * Performs notifications to core host regarding various changes.
 */
public class CoreHostNotificator {

    /**
     * Each template clears one bit, at position %1$d, and sets it to %2$d (0 or 1); other bits in
     * the column are kept. For example, with bit 1 and value 1, flags 4 becomes 6.
     */
    private static final String QUERY_SET_CRM_FLAGS = " UPDATE crm_field_info SET flags = flags & ~ (1 << %1$d) | (%2$d << %1$d) WHERE (partition_fk = %4$d) AND (type in (%3$s))";
    private static final String QUERY_SET_LIST_FLAGS = " UPDATE pd_list SET external_flags = external_flags & ~ (1 << %1$d) | (%2$d << %1$d) WHERE (id in (%3$s))";
    private static final String QUERY_SET_CAMPAIGN_FLAGS = " UPDATE pd_campaign SET external_flags = external_flags & ~ (1 << %1$d) | (%2$d << %1$d) WHERE (id in (%3$s))";
    private static final int BF_FLAG = 1;
    private static final int LF_FLAG = 1;
    private static final int CF_FLAG = 1;

    private static final org.jboss.logging.Logger LOG = org.jboss.logging.Logger.getLogger(CoreHostNotificator.class);

    private final DBInfo dbInfo;
    private final Long partitionId;
    private final ArrayList<Resource> resources;
    private final ArrayList<Integer> usedCrmTypes;

    private final ArrayList<Long> listIds = new ArrayList<>();
    private final ArrayList<Long> campaignIds = new ArrayList<>();

    private boolean liteMode;

    private boolean notifyExecSuccess = false;
    private boolean markCrmFieldsSuccess = false;
    private boolean markResourcesSuccess = false;

    public CoreHostNotificator(DBInfo dbInfo, Long partitionId, SumAppClasses.SumTask task, List<Integer> usedCrmTypes, boolean skipGeneralDcNotifications) {
        this.dbInfo = dbInfo;
        this.partitionId = partitionId;

        resources = new ArrayList<>();

        if (!skipGeneralDcNotifications) {
            addGeneralResources(resources, task);
        }

        this.usedCrmTypes = usedCrmTypes == null ? null : new ArrayList<>(usedCrmTypes);

        // Lite mode needs both general notifications to be skipped and the property to be set; it
        // turns off allStarted and allEnded entirely.
        this.liteMode = skipGeneralDcNotifications && SumProperties.importFastSkipDbNotifications.get();

        extractResources();
    }

    /**
     * Picks which DC resources a task changes. A call list task also adds CRM only when at least
     * one of its CRM modes is not SKIP.
     */
    private static void addGeneralResources(ArrayList<Resource> target, SumAppClasses.SumTask task) {
        switch (task.getType()) {
            case CRM:
                target.add(new CRMResource());
                break;
            case CALL_LIST:
                if (task.getCrmAddMode() != SumAppClasses.CrmAddMode.SKIP ||
                        task.getCrmDelMode() != SumAppClasses.CrmDelMode.SKIP ||
                        task.getCrmUpdMode() != SumAppClasses.CrmUpdMode.SKIP) {
                    target.add(new CRMResource());
                }

                target.add(new DialListResource(task.getCallListId()));
                break;
            case DISPOSITIONS:
                for (Long campaignId : task.getCampaignsIds()) {
                    target.add(new CampaignStateResource(campaignId, task.debugName()));
                }
                break;
            case DNC:
                target.add(new DNCResource());
                break;
            default:
                break;
        }
    }

    /**
     * Collects dial list and campaign ids for the flag updates; CRM resources are handled by type
     * in markCrmFields, not by id.
     */
    private void extractResources() {
        listIds.clear();
        campaignIds.clear();

        for (Resource resource : resources) {
            switch (resource.getType()) {
                case CRM:
                    // nothing to do
                    break;
                case DIAL_LIST:
                    listIds.add(resource.getId());
                    break;
                case CAMPAIGN_STATE:
                    campaignIds.add(resource.getId());
                    break;
                default:
                    SumUtils.warn("Unsupported resource type: %1$s. Ignored.", resource.getType().name());
            }
        }
    }

    /**
     * Performs DC notification using DCClient.
     * 
     * @param partitionId Partition identifier to notify.
     * @param resources Collection of Resource objects to notify about their changes.
     * @param notificationType Type of notification to send.
     * @param logCaption Caption to use as logging prefix.
     * @return true if execution succeed (DCClient throws no exceptions), false otherwise.
     */
    private static boolean notifyExec(Long partitionId, List<Resource> resources, DCClient.NotificationType notificationType, String logCaption) {

        // An empty resource list is a success with no DC call.
        if (resources.isEmpty()) {
            SumUtils.debug(logCaption + ": no resources to send");
        } else {
            long ttl = SumProperties.dcNotificationWaitTimeout.get();
            try {
                DCClient.notifyDataModification(ttl, partitionId, resources, notificationType);
            } catch (Exception e) {
                SumUtils.error(logCaption + " threw exception", e);
                return false;
            }
        }

        return true;
    }

    /**
     * Sends DC STARTED notification.
     * 
     * @return true if no exception thrown.
     */
    public boolean notifyExecStart() {
        SumUtils.trace("Sending STARTED notification.");
        return notifyExec(partitionId, resources, DCClient.NotificationType.SYNC_NOTIFICATION_START,
                "DCClient.notifyDataModificationStarted");
    }

    /**
     * Sends DC COMPLETED notification.
     * 
     * @return true if no exception thrown.
     */
    public boolean notifyExecEnd() {
        SumUtils.trace("Sending COMPLETED notification.");
        return notifyExec(partitionId, resources, DCClient.NotificationType.SYNC_NOTIFICATION_STOP,
                "DCClient.notifyDataModificationCompleted");
    }

    private boolean markCrmFields(boolean flagValue) {

        // A null type list gives false, so the CRM fields are never marked as blocked and later
        // unblocking is skipped; an empty list gives true.
        if (usedCrmTypes == null) {
            // CRM types are unknown, so nothing to do.
            return false;
        } else if (usedCrmTypes.isEmpty()) {
            // Successfully blocks zero CRM fields - nothing to do.
            return true;
        }

        return markCrmFields(dbInfo, partitionId, SumUtils.commaString(usedCrmTypes), flagValue);
    }

    /**
     * Sets or clears the 'blocked' flag for CRM fields of the given types.
     * 
     * @param dbInfo Database reference info to run SQL on.
     * @param partitionId Partition identifier to block CRM fields for.
     * @param usedCrmTypes Comma-separated list of CRM types by type_id.
     * @param flagValue Flag value to set for corresponding CRM types.
     * @return true if succeeded, false if exception happened.
     */
    static boolean markCrmFields(DBInfo dbInfo, Long partitionId, String usedCrmTypes, boolean flagValue) {

        int flagIntValue = flagValue ? 1 : 0;

        // A blank type list produces no query and counts as success.
        String usedCrmTypesQuery = StrUtils.isBlank(usedCrmTypes) ? null :
                String.format(QUERY_SET_CRM_FLAGS, BF_FLAG, flagIntValue, usedCrmTypes, partitionId);

        try {
            if (usedCrmTypesQuery != null) {

                SumUtils.executeUpdateSQL(dbInfo, usedCrmTypesQuery, "update CRM fields 'blocked' flag");
            }

            return true;
        } catch (SQLException e) {
            return false;
        }
    }

    /**
     * Sets corresponding flag for CRM fields which will be used during import processing.
     * 
     * @return true if succeeded, false if forced to skip (usedCrmTypes is null) or exception happened.
     */
    public boolean blockCrmFields() {
        SumUtils.trace("Blocking CRM fields.");
        return markCrmFields(true);
    }

    /**
     * Cancels CRM fields flag set with blockCrmFields().
     * 
     * @return true if succeeded, false if forced to skip (usedCrmTypes is null) or exception happened.
     */
    public boolean unblockCrmFields() {
        SumUtils.trace("Unblocking CRM fields.");
        return markCrmFields(false);
    }

    private boolean markResources(boolean flagValue) {
        return markResources(dbInfo, SumUtils.commaString(listIds), SumUtils.commaString(campaignIds), flagValue);
    }

    /**
     * Sets 'changes pending' flag for possibly blocked resources for transactional notification.
     * 
     * @param dbInfo Database reference info to run SQL on.
     * @param listIds Comma-separated list of call list identifiers to mark.
     * @param campaignIds Comma-separated list of campaign identifiers to mark.
     * @param flagValue Flag value to set for corresponding call lists and campaigns.
     * @return true if succeeded (nothing to do or successfully set), false if exception happened.
     */
    static boolean markResources(DBInfo dbInfo, String listIds, String campaignIds, boolean flagValue) {

        int flagIntValue = flagValue ? 1 : 0;

        String listQuery = StrUtils.isBlank(listIds) ? null :
                String.format(QUERY_SET_LIST_FLAGS, LF_FLAG, flagIntValue, listIds);
        String campaignQuery = StrUtils.isBlank(campaignIds) ? null :
                String.format(QUERY_SET_CAMPAIGN_FLAGS, CF_FLAG, flagIntValue, campaignIds);

        // Nothing to update counts as success, so later unmarking will still run and do nothing.
        if (listQuery == null && campaignQuery == null) {
            SumUtils.debug("markResources: nothing to execute");
            return true;
        }

        // Both updates run on one connection inside one transaction; a SQL error on either rolls
        // back both.
        TransactionPerformer.Result result = TransactionPerformer.performSilent(() -> {
            Connection conn = null;
            try {
                conn = SumUtils.getCustomerDBConnection(dbInfo);

                if (listQuery != null) {
                    SumUtils.executeUpdateSQL(conn, listQuery, "update call lists 'updated' flag");
                }
                if (campaignQuery != null) {
                    SumUtils.executeUpdateSQL(conn, campaignQuery, "update campaigns 'updated' flag");
                }
            } catch (SQLException e) {
                throw new Transactional.RollbackTransaction();
            } finally {
                SqlUtil.close(conn);
            }
        });

        return result == TransactionPerformer.Result.SUCCESS;
    }

    /**
     * Sets 'changes pending' flag for possibly blocked resources for transactional notification.
     * 
     * @return true if succeeded (nothing to do or successfully set), false if exception happened.
     */
    public boolean blockResources() {

        SumUtils.trace("Marking resources for update.");
        return markResources(true);
    }

    /**
     * Cancels 'changes pending' flag set to possibly blocked resources for transactional notification.
     * 
     * @return true if succeeded (nothing to do or successfully set), false if exception happened.
     */
    public boolean unblockResources() {

        SumUtils.trace("Unmarking resources for update.");
        return markResources(false);
    }

    /**
     * Used for initial call on DC to notify about task start and set corresponding DB flags.
     */
    public void allStarted() {

        if (liteMode) {
            SumUtils.debug("Lite mode: notifications are disabled");
            return;
        }

        if (notifyExecSuccess) {
            SumUtils.warn("notifyExecSuccess is true before sending STARTED notification. Possibly incorrect usage of CoreHostNotificator");
        }

        try {
            // The result is both stored and tested; an exception also leaves the flag false.
            if (!(notifyExecSuccess = notifyExecStart())) {
                SumUtils.warn("Sending STARTED notification failed");
            }
        } catch (Exception e) {
            SumUtils.error("Unexpected exception sending STARTED notification", e);
            notifyExecSuccess = false;
        }

        if (markCrmFieldsSuccess) {
            SumUtils.warn("markCrmFieldsSuccess is true before blocking CRM fields. Possibly incorrect usage of CoreHostNotificator");
        }

        try {
            if (!(markCrmFieldsSuccess = blockCrmFields())) {
                SumUtils.warn("Blocking CRM fields failed");
            }
        } catch (Exception e) {
            SumUtils.error("Unexpected exception blocking CRM fields", e);
            markCrmFieldsSuccess = false;
        }

        if (markResourcesSuccess) {
            SumUtils.warn("markResourcesSuccess is true before marking resources for update. Possibly incorrect usage of CoreHostNotificator");
        }

        try {
            if (!(markResourcesSuccess = blockResources())) {
                SumUtils.warn("Marking resources for update failed");
            }
        } catch (Exception e) {
            SumUtils.error("Unexpected exception marking resources for update", e);
            markResourcesSuccess = false;
        }
    }

    /**
     * Used for DC notification about task end and final fixing and unblocking DB flags.
     */
    public void allEnded() {

        if (liteMode) {
            SumUtils.debug("Lite mode: notifications are disabled");
            return;
        }

        if (!notifyExecSuccess) {
            SumUtils.warn("notifyExecSuccess is false when sending COMPLETED notification.");
        } else {
            try {
                if (!notifyExecEnd()) {
                    SumUtils.warn("Sending COMPLETED notification failed.");
                }
            } catch (Exception e) {
                SumUtils.error("Unexpected exception sending COMPLETED notification", e);
            }

            notifyExecSuccess = false;
        }

        if (!markCrmFieldsSuccess) {
            SumUtils.warn("markCrmFieldsSuccess is false before unblocking CRM fields.");
        } else {
            try {
                if (!unblockCrmFields()) {
                    SumUtils.warn("Unblocking CRM fields failed.");
                }
            } catch (Exception e) {
                SumUtils.error("Unexpected exception unblocking CRM fields", e);
            }

            markCrmFieldsSuccess = false;
        }

        if (!markResourcesSuccess) {
            SumUtils.warn("markResourcesSuccess is false before unmarking resources for update.");
        } else {
            try {
                if (!unblockResources()) {
                    SumUtils.warn("Unmarking resources for update failed.");
                }
            } catch (Exception e) {
                SumUtils.error("Unexpected exception unmarking resources for update", e);
            }

            markResourcesSuccess = false;
        }
    }

    /**
     * Used for immediate fixing of all flags and sending notifications in case of recovery alarm.
     */
    public void allToRecover() {
        // Forcing every flag to true makes allEnded send COMPLETED and clear all DB flags,
        // whatever allStarted managed to do.
        notifyExecSuccess = true;
        markCrmFieldsSuccess = true;
        markResourcesSuccess = true;

        allEnded();
    }

    /**
     * Notifies async change of data for SUM.
     *
     * @param listId   id of the list that changed
     * @param addedIds CRM records added to the list
     * @param updatedIds CRM records updated
     * @param removedIds CRM records removed from the list
     */
    public void extraCrmRecordsNotification(long listId, Collection<CrmRecordUpdate> addedIds, Collection<CrmRecordUpdate> updatedIds, Collection<CrmRecordUpdate> removedIds) {
        HashMap<Long, CRMRecordsResource.UpdateNotification> notificationMap = new HashMap<>();

        // Among added records the first entry for an id wins; later duplicates are skipped.
        for (CrmRecordUpdate record : addedIds) {
            CRMRecordsResource.UpdateNotification notification = notificationMap.get(record.getId());
            if (notification != null) {
                continue;
            }
            notification = new CRMRecordsResource.UpdateNotification(
                    CRMRecordsResource.CrmChangeStatus.NOT_TOUCHED,
                    record.getId(),
                    CRMRecordsResource.ListChangeStatus.ADDED,
                    listId,
                    record.isCallAsap(),
                    record.getCallTime());
            notificationMap.put(record.getId(), notification);
        }

        // An update keeps the call ASAP and time of an earlier added entry, but is marked UPDATED.
        // If the record is not in the list, its list status is ADDED.
        for (CrmRecordUpdate record : updatedIds) {
            CRMRecordsResource.UpdateNotification notification = notificationMap.get(record.getId());
            CRMRecordsResource.ListChangeStatus listChangeStatus = record.isInList() ? CRMRecordsResource.ListChangeStatus.UPDATED : CRMRecordsResource.ListChangeStatus.ADDED;
            if (notification != null) {
                LOG.warn("Notification for record id = " + record.getId() + " already exists. Notification: " + notification);
                notification = new CRMRecordsResource.UpdateNotification(
                        CRMRecordsResource.CrmChangeStatus.UPDATED,
                        record.getId(),
                        listChangeStatus,
                        listId,
                        notification.isCallAsap(),
                        notification.getScheduledTime());
            } else {
                notification = new CRMRecordsResource.UpdateNotification(
                        CRMRecordsResource.CrmChangeStatus.UPDATED,
                        record.getId(),
                        listChangeStatus,
                        listId,
                        record.isCallAsap(),
                        record.getCallTime());
            }
            notificationMap.put(record.getId(), notification);
        }

        // A removal always overwrites any earlier entry for the same id, with call ASAP false and
        // time 0.
        for (CrmRecordUpdate record : removedIds) {
            CRMRecordsResource.UpdateNotification notification = new CRMRecordsResource.UpdateNotification(
                    CRMRecordsResource.CrmChangeStatus.NOT_TOUCHED,
                    record.getId(),
                    CRMRecordsResource.ListChangeStatus.REMOVED,
                    listId,
                    false,
                    0L);
            notificationMap.put(record.getId(), notification);
        }

        if (notificationMap.isEmpty()) {
            SumUtils.debug("Skipping notification, because no changes");
            return;
        }

        ArrayList<Resource> extraResources = new ArrayList<>();
        Collection<CRMRecordsResource.UpdateNotification> notifications = new ArrayList<>(notificationMap.values());
        extraResources.add(CRMRecordsResource.construct(notifications));
        SumUtils.debug("Sending CRMRecordsResource notification. Resources: %s", extraResources);

        // This is an async notification; a failure is only logged, and the caller is not told.
        notifyExec(partitionId, extraResources, DCClient.NotificationType.ASYNC_NOTIFICATION_CHANGED,
                "DCClient.notifyAsyncAboutDataModification");
    }

    /**
     * Answers the question whether it is necessary to retain database connection
     * for CoreHostNotificator work or not.
     * 
     * @return Whether database connection is needed.
     */
    public boolean connectionNeeded() {
        // Lite mode issues no SQL, so no connection needs to be held.
        return !liteMode;
    }
}
