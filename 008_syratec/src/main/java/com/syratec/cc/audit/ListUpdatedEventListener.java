/*
 * Turns data-change notifications for one partition into audit "list updated" events. On
 * completion it drops other partitions and dispatches each resource by type. A successful SUM
 * import of a call list is logged with its list, the scheduling user and the customer IP. A CRM
 * record change is logged once for each notification whose list status is not NOT_TOUCHED. Users
 * and list names are looked up in the shared objects cache, and missing entries leave a name or id
 * null instead of suppressing the event.
 */
package com.syratec.cc.audit;

import com.syratec.audit.event.logger.EventLoggerHolder;
import com.syratec.audit.event.logger.User;
import com.syratec.cc.interfaces.PDListValue;
import com.syratec.cc.spi.CCObjectsCache;
import com.syratec.inf.dc.CRMRecordsResource;
import com.syratec.inf.dc.DCListener;
import com.syratec.inf.dc.Resource;
import com.syratec.inf.dc.SumResourceData;
import com.syratec.inf.dc.SumScheduleResource;
import com.syratec.inf.interfaces.UserValue;
import com.syratec.scheduler.sum.SumAppClasses;
import com.syratec.scheduler.sum.SumDBUtils;
import com.google.common.annotations.VisibleForTesting;

import java.util.Collection;
import java.util.List;

/** Listens for list modifications. */
public class ListUpdatedEventListener implements DCListener {
  private final Long partitionId;
  private final Long domainId;
  private final CCObjectsCache cache;

  @Override
  public void onDataModificationStarted(Long partitionId, List<? extends Resource> resources) {
  }

  @Override
  public void onDataModificationCompleted(Long partitionId, List<? extends Resource> resources) {
    // Compares through this.partitionId.equals, so the partition given to the constructor must be
    // non-null; a null argument here simply doesn't match.
    if (!isCurrentPartition(partitionId)) {
      return;
    }
    for (Resource resource : resources) {
      switch (resource.getType()) {
        case SUM_SCHEDULE:
          notify((SumScheduleResource) resource);
          break;
        case CRM_RECORDS:
          notify((CRMRecordsResource) resource);
          break;
        default:
          break;
      }
    }
  }

  private void notify(SumScheduleResource resource) {
    SumResourceData data = resource.getData();
    // Imports with no result data or a failed result produce no event.
    if (data == null || !data.result.ok) {
      return;
    }
    // The schedule is reloaded by partition and resource id, through a protected method that tests
    // can override.
    SumAppClasses.SumSchedule schedule = getSumSchedule(resource);
    if (SumAppClasses.SumImportType.CALL_LIST != schedule.getTask().getType()) {
      // Ignore non call list imports
      return;
    }
    User user = getUser(schedule.getUserId());
    // The list is looked up in the cache by call list id; a list missing from the cache is still
    // logged with the id and a null name.
    PDListValue list = getList(schedule.getTask());
    Long listId = schedule.getTask().getCallListId();
    String listName = list != null ? list.getName() : null;

    // The list id is taken from the task, so the event still carries it when the cache lookup
    // returned null.
    EventLoggerHolder.log(logger -> logger.onListUpdated(domainId, listId, listName, user, schedule.getCustomerIp()));
  }

  private void notify(CRMRecordsResource resource) {
    // The cast requires CRM resource data to be ChangedResources.
    CRMRecordsResource.ChangedResources data = (CRMRecordsResource.ChangedResources) resource.getData();
    Collection<CRMRecordsResource.UpdateNotification> notifications = data.getNotifications();
    for (CRMRecordsResource.UpdateNotification notification : notifications) {
      // equals is called on the constant, so a null status counts as touched and is logged.
      if (CRMRecordsResource.ListChangeStatus.NOT_TOUCHED.equals(notification.getListChangeStatus())) {
        continue;
      }
      long listId = notification.getListId();
      String userName = notification.getUserName();
      String userIp = notification.getUserIp();
      String listName = getListName(listId);

      // getUser(userName) runs inside the lambda, so the cache lookup happens when the holder
      // invokes it, not before.
      EventLoggerHolder.log(logger -> logger.onListUpdated(domainId, listId, listName, getUser(userName), userIp));
    }
  }

  private String getListName(long listId) {
    PDListValue list = cache.getLists().findById(listId);
    String listName = null;
    if (list != null) {
      listName = list.getName();
    }
    return listName;
  }

  private PDListValue getList(SumAppClasses.SumTask sumTask) {
    Long listId = sumTask.getCallListId();
    return cache.getLists().findById(listId);
  }

  /**
   * Builds the audit user from a name, with the cached id or a null id when the name is unknown.
   */
  private User getUser(String userName) {
    UserValue user = cache.getUsers().findByName(userName);
    Long userId = null;
    if (user != null) {
      userId = user.getId();
    }
    return new User(userId, userName);
  }

  /**
   * Builds the audit user from an id, with the cached name or a null name when the id is unknown.
   */
  private User getUser(Long userId) {
    UserValue user = cache.getUsers().findById(userId);
    String userName = null;
    if (user != null) {
      userName = user.getName();
    }
    return new User(userId, userName);
  }

  @VisibleForTesting
  protected SumAppClasses.SumSchedule getSumSchedule(Resource resource) {
    return SumDBUtils.instance().getSchedule(partitionId, resource.getId());
  }

  private boolean isCurrentPartition(Long partitionId) {
    return this.partitionId.equals(partitionId);
  }

  public ListUpdatedEventListener(Long partitionId, Long domainId, CCObjectsCache cache) {
    this.partitionId = partitionId;
    this.domainId = domainId;
    this.cache = cache;
  }
}
