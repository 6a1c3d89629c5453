/*
 * Collects numeric record ids from one column of each report row and submits them in batches to a
 * scheduled-update (SUM) service as realtime list updates, skipping ids that an earlier batch
 * already sent. A batch goes out when more than 10000 ids are pending and again when writing ends.
 * Each submission returns a schedule key, which is tracked so that callers can poll
 * isUpdateRunning. Once no schedule is running, the import counts are totalled and a localized
 * summary is written back into the list update parameters. The SUM service is located during
 * construction, so construction fails when no active instance exists.
 */
package com.syratec.inf.report.server;

import com.syratec.cc.interfaces.NameUniquenessException;
import com.syratec.cc.interfaces.ScheduleCreationException;
import com.syratec.cc.interfaces.ScheduleInvalidCrmFieldException;
import com.syratec.datamodel.CustomerInfo;
import com.syratec.discovery.HostDiscoveryService;
import com.syratec.inf.SqlUtil;
import com.syratec.inf.interfaces.DBCon;
import com.syratec.inf.interfaces.ServiceUtil;
import com.syratec.inf.report.interfaces.ListUpdateParameters;
import com.syratec.inf.report.interfaces.ReportException;
import com.syratec.scheduler.sum.CommunicationUtils;
import com.syratec.scheduler.sum.ImportResult;
import com.syratec.scheduler.sum.ListUpdateOperation;
import com.syratec.scheduler.sum.ScheduledUpdateManagerServiceMBean;
import com.syratec.util.Pair;

import java.nio.charset.StandardCharsets;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.naming.NamingException;

import org.jboss.logging.Logger;

public class ListUpdater implements RowDataHandler {
  
  private final static org.jboss.logging.Logger log = org.jboss.logging.Logger.getLogger(RepDataStorageImpl.class);
  
  /**
   * The check in onRowData is strictly greater than, so a batch is sent once the pending set
   * reaches 10001 ids.
   */
  private final static int RECORDS_COUNT_FOR_LIST_UPDATE = 10000;

  /**
   * Looked up lazily by getSumService on first use and reused afterwards.
   */
  private volatile HostDiscoveryService discoveryService = null;

  private CustomerInfo customerInfo;

  private ListUpdateParameters listUpdateParameters;

  /**
   * Index into each row array of the column whose value is parsed as a Long record id.
   */
  private int crmRow;

  /**
   * Each key returned by a SUM update call starts as true, is switched to false once the service
   * reports it finished, and is never switched back.
   */
  private Map<String, Boolean> scheduleKeys; //scheduleKey - isRunning maps

  /**
   * Ids gathered since the last submitted batch; replaced by a new set after each successful
   * submission.
   */
  private Set<Long> CRMRecords;

  /**
   * Every id already submitted; used to drop repeats across batches and to tell whether any batch
   * has been sent yet.
   */
  private Set<Long> CRMRecordsStorage;
  
  private ScheduledUpdateManagerServiceMBean sumService;

  /**
   * Set by createList from the created list's row; later CREATE batches add to this list instead
   * of creating another.
   */
  private Long newListId = null;

  /**
   * Result of List Update
   */
  public long numCrmInserts;
  /**
   * The three totals are reset and recomputed by getResults each time isUpdateRunning finds no
   * schedule running.
   */
  public long numCrmUpdates;
  public long numCrmDeletes;
  
  private ReportContext context;

  /**
   * 
   * @param context
   * @param customerInfo
   * @param listUpdateParameters
   * @param crmRow  - number related field
   * @throws ReportException
   */
  ListUpdater(ReportContext context, CustomerInfo customerInfo, ListUpdateParameters listUpdateParameters, int crmRow) throws ReportException {
    this.context = context;
    this.customerInfo = customerInfo;
    this.listUpdateParameters = listUpdateParameters;
    this.crmRow = crmRow;
    CRMRecords = new HashSet<Long>();
    CRMRecordsStorage = new HashSet<Long>();
    scheduleKeys = new HashMap<String, Boolean>();
    // The service is resolved at construction so a report fails early when no SUM is reachable;
    // the cause is logged and replaced by a localized exception.
    try {
      sumService = getSumService();
    } catch (ReportException e) {
      log.error("Error while creating ListUpdater", e);
      throw new ReportException("ListUpdater is not created", context.getLocalizer().getValue(ReportKeys.ERROR_LIST_UPDATER_IS_NOT_CREATED));
    }
  }

  @Override
  public void onRowData(Object[] row) throws ReportException {
    // Null cells are skipped; other values go through toString and Long.parseLong, so "42" becomes
    // 42 and a non-numeric value throws. A set collapses repeats within the batch, and ids already
    // submitted are dropped.
    if (row[crmRow] != null) {
      Long value = Long.parseLong(row[crmRow].toString());
      if (!CRMRecordsStorage.contains(value)) {
        CRMRecords.add(value);
      }
    }
    // Checked after every row, so a batch can be sent partway through the report.
    if (CRMRecords.size() > RECORDS_COUNT_FOR_LIST_UPDATE) {
      executeUpdate();
    }
  }

  @Override
  public void endWriting() throws ReportException {
    // Flushes the final partial batch; executeUpdate does nothing if no ids are pending.
    executeUpdate();
  }

  public boolean isUpdateRunning() throws ReportException {
    boolean isUpdateRunning = false;
    // Every entry is visited even after a running one is found, so all finished schedules are
    // marked false in one pass and skipped on later polls.
    for (Map.Entry<String, Boolean> entry : scheduleKeys.entrySet()) {
      if(!entry.getValue()){
        continue; // Schedule has already been finished - no need to check again
      }

      if (sumService == null) {
        throw new ReportException("SUM service is not available", context.getLocalizer().getValue(ReportKeys.ERROR_SUM_SERVICE_IS_NOT_AVAILABLE));  
      }
      if (sumService.wsIsScheduleRunning(entry.getKey())) {
        isUpdateRunning = true;
      } else {
        entry.setValue(false); // Mark finished schedule as such
      }
    }
    // Totals and the description are produced only when nothing is running; with no schedule keys
    // at all this happens on the first call.
    if (!isUpdateRunning) {
      getResults();
      setListUpdateDescription();
    } else {
      log.debug("List update is running");
    }
    return isUpdateRunning;
  }

  /**
   * When callback has been closed and no more updates expected
   */
  public void close() {
    // Only the id sets are cleared; schedule keys and totals stay available.
    CRMRecords.clear();
    CRMRecordsStorage.clear();
  }
  
  /**
   * Initiates list update
   * 
   * @throws ReportException
   */
  private void executeUpdate() throws ReportException {
    // An empty batch makes no SUM call and creates no schedule key.
    if (CRMRecords == null || CRMRecords.size() == 0) {
      return;
    }
    try {
      switch (listUpdateParameters.getAction()) {
        case CREATE:
          // The first CREATE batch creates the list, and createList also submits that batch; later
          // batches go straight to the stored id.
          if (newListId == null) {
            createList(listUpdateParameters.getListName());
          } else {
            addRecordsToList(newListId, false);
          }
          break;
        case ADD_CRM:
          // CLEAN_THEN_ADD is requested only for the first ADD_CRM batch when the flag is set;
          // later batches use ADD.
          addRecordsToList(listUpdateParameters.getListId(), listUpdateParameters.getDeleteAllCrmBeforeUpdate() && CRMRecordsStorage.isEmpty());
          break;
        case DELETE_CRM:
          removeRecordsFromList(listUpdateParameters.getListId());
          break;
        default:
          throw new ReportException("Action is not defined", context.getLocalizer().getValue(ReportKeys.ERROR_ACTION_IS_NOT_DEFINED));
      }
    } catch (ReportException e) {
      // ReportExceptions pass through unchanged; any other failure, such as a remote or naming
      // error, becomes a generic localized ReportException.
      throw e;
    } catch (Exception e) {
      throw new ReportException("Error while execute list update", context.getLocalizer().getValue(ReportKeys.ERROR_ERROR_WHILE_EXECUTE_LIST_UPDATE));
    }
    // Ids move to storage only after a successful submission, so a failed batch stays pending. A
    // new set is created rather than cleared, which leaves the set object passed to the SUM call
    // unchanged.
    CRMRecordsStorage.addAll(CRMRecords);
    CRMRecords = new HashSet<Long>();
  }
  
  /**
   * Sums the counts of every tracked schedule, finished or not, and skips any schedule whose
   * result is null.
   */
  private void getResults() throws ReportException {
    numCrmInserts = 0;
    numCrmUpdates = 0;
    numCrmDeletes = 0;
    
    for (Map.Entry<String, Boolean> entry : scheduleKeys.entrySet()) {
      // Checked inside the loop, so a missing service matters only when at least one schedule key
      // exists.
      if (sumService == null) {
        throw new ReportException("SUM service is not available", context.getLocalizer().getValue(ReportKeys.ERROR_SUM_SERVICE_IS_NOT_AVAILABLE));  
      }
      ImportResult result = sumService.wsGetScheduleResult(entry.getKey());
      if(result == null){
        continue;
      }
      numCrmInserts += result.numInserts;
      numCrmUpdates += result.numUpdates;
      numCrmDeletes += result.numDeletes;
    }
  }
  
  private void setListUpdateDescription() throws ReportException {
    String description;
    // If no id was ever submitted, the message says there is no contact info. For CREATE it
    // reports the insert count. With all counts zero it reports no changes. Otherwise only one
    // counter is reported, in priority order inserts, updates, deletes: with 0 inserts, 5 updates
    // and 3 deletes, the "updated" message with 5 is used.
    if (CRMRecordsStorage.size() == 0) {
      description = context.getLocalizer().getValue(ReportKeys.REPORT_HAVE_NO_CONTACT_INFO);
    } else if (listUpdateParameters.getAction() == ListUpdateParameters.ListUpdateAction.CREATE) {
      description = MessageFormat.format(context.getLocalizer().getValue(ReportKeys.CREATED_NEW_LIST), listUpdateParameters.getListName(), numCrmInserts);
    } else if (numCrmInserts == 0 && numCrmUpdates == 0 && numCrmDeletes == 0) {
      description = MessageFormat.format(context.getLocalizer().getValue(ReportKeys.NO_CHANGES_IN_LIST),getListName(listUpdateParameters.getListId()));
    } else {
      String template;
      long records;
      if (numCrmInserts > 0) {
        template = ReportKeys.RECORDS_WERE_INSERTED;
        records = numCrmInserts;
      } else if (numCrmUpdates > 0) {
        template = ReportKeys.RECORDS_WERE_UPDATED;
        records = numCrmUpdates;
      } else {
        template = ReportKeys.RECORDS_WERE_REMOVED;
        records = numCrmDeletes;
      }
      description = MessageFormat.format(context.getLocalizer().getValue(template), records, getListName(listUpdateParameters.getListId()));
    }
    log.debug("List update result: " + description);

    listUpdateParameters.setListUpdateResultDescription(description);
  }

  /**
   * Reads the list name for the given id from pd_list. A missing row or null name throws a
   * localized error, and the result set, statement and connection are closed in finally.
   */
  private String getListName(Long listId) throws ReportException {
    String listName = null;
    Connection conn = null;
    PreparedStatement stmt = null;
    ResultSet rs = null;
    String query = "select name from pd_list where id=" + listId;
    try {
      conn = DBCon.getCustomerConnection(customerInfo.getDBInfo());
      stmt = conn.prepareStatement(query);
      rs = stmt.executeQuery();

      if (rs.next()) {
        listName = rs.getString("name");
      }
      if (listName == null) {
        throw new ReportException("List is not found. Please specify new list to update.", context.getLocalizer().getValue(ReportKeys.ERROR_LIST_IS_NOT_FOUND));
      }
    } catch (ReportException e) {
      log.error("Error while getListName: ", e);
      throw e;
    } catch (Exception e) {
      log.error("Cannot get the list with listId=" + listId + " from db: ", e);
      throw new ReportException("Cannot get the list with listId=" + listId + " from db", context.getLocalizer().getValue(ReportKeys.ERROR_CANNOT_GET_LIST_FROM_DB), e);
    } finally {
      SqlUtil.close(rs);
      SqlUtil.close(stmt);
      SqlUtil.close(conn);
    }
    return listName;
  }

  /**
   * Returns ScheduledUpdateManagerService to interact with SUM  
   * 
   * @return Found SUM service instance
   * @throws ReportException 
   */
  private ScheduledUpdateManagerServiceMBean getSumService() throws ReportException {
    // The discovery service is fetched once and cached in the volatile field.
    if (discoveryService == null) {
      discoveryService = ServiceUtil.getDiscoveryService();
    }
    // ask discovery service for SUM service on all hosts ranked for this domain
    List<Pair<String,ScheduledUpdateManagerServiceMBean>> sums = discoveryService.getSumMBeansRankedForDomain(context.getDomainId());

    // try to get at least one active SUM 
    boolean hasAnySum = false;
    // Walks the hosts in ranked order and returns the first service that is non-null and passes
    // CommunicationUtils.sumIsActive with the 5000 argument; down or inactive hosts are logged and
    // skipped.
    for (Pair<String,ScheduledUpdateManagerServiceMBean> sumItem : sums) {
      hasAnySum = true;
      ScheduledUpdateManagerServiceMBean sum = sumItem.second;

      if (sum == null) {
        log.info(String.format("Priority SUM service on %1$s seems to be down", sumItem.first));
        continue;
      }
      
      boolean sumIsActive = CommunicationUtils.sumIsActive(sum, sumItem.first, 5000);
      
      if (!sumIsActive) {
        log.info(String.format("Priority SUM service on %1$s is not active", sumItem.first));
        continue;
      }
      log.debug(String.format("Returning interface to SUM service on %1$s", sumItem.first));
      // we found one
      return sum;
    }
    // hasAnySum only changes the log message: it separates an empty host list from a list where
    // every host was unavailable.
    if (hasAnySum) {
      log.error("No running and active SUM server found for this domain host");
    } else {
      log.error("No SUM server configured for this domain host");
    }
    throw new ReportException("SUM service is not available", context.getLocalizer().getValue(ReportKeys.ERROR_SUM_SERVICE_IS_NOT_AVAILABLE));
  }
  
  /**
   * Validates the name, asks SUM to create the list for the domain, reads the new list's id back
   * by name, and then submits the pending batch to it.
   */
  private void createList(String listName) throws ReportException, NamingException, RemoteException, ScheduleCreationException, ScheduleInvalidCrmFieldException {
    try {
      if (listName == null) {
        throw new ReportException("List name is not defined", context.getLocalizer().getValue(ReportKeys.ERROR_LIST_NAME_IS_NOT_DEFINED));
      }
      // When storage is not UTF-8, the name must be encodable in ISO-8859-1, or the list is
      // rejected before any SUM call.
      if (!context.isUTF8Storage() && !StandardCharsets.ISO_8859_1.newEncoder().canEncode(listName)) {
        throw new ReportException("List name is incorrect", context.getLocalizer().getValue(ReportKeys.ERROR_LIST_NAME_IS_INCORRECT));
      }
      sumService.createList(customerInfo.getDomainId(), listName); 
    } catch (NameUniquenessException e) {
      throw new ReportException("List with name " + listName + " already exists", MessageFormat.format(context.getLocalizer().getValue(ReportKeys.ERROR_LIST_ALREADY_EXISTS), listName));
    } catch (ReportException e) {
      throw e;
    } catch (Exception e) {
      throw new ReportException("Cannot create list", context.getLocalizer().getValue(ReportKeys.ERROR_CANNOT_CREATE_LIST), e);
    }
    Connection conn = null;
    PreparedStatement stmt = null;
    ResultSet rs = null;
    // If several rows match the name, the first row returned supplies the id.
    String query = "select id from pd_list where name=?";
    try {
      conn = DBCon.getCustomerConnection(customerInfo.getDBInfo());
      stmt = conn.prepareStatement(query);
      stmt.setString(1, listName);
      rs = stmt.executeQuery();
      if (rs.next()) {
        newListId = rs.getLong("id");
      }
      // newListId stays null only when no row matched the name.
      if (newListId == null) {
        throw new ReportException("Cannot find list with name=" + listName, MessageFormat.format(context.getLocalizer().getValue(ReportKeys.ERROR_CANNOT_FIND_LIST), listName));
      }
    } catch (ReportException e) { 
      log.error("Cannot get the list=" + listName + " from db: ", e);
      throw new ReportException("Cannot get the list=" + listName + " from db", MessageFormat.format(context.getLocalizer().getValue(ReportKeys.ERROR_CANNOT_GET_LIST), listName), e);
    } catch (SQLException e) {
      log.error("Cannot get the list=" + listName + " from db: ", e);
      throw new ReportException("Cannot get the list=" + listName + " from db", MessageFormat.format(context.getLocalizer().getValue(ReportKeys.ERROR_CANNOT_GET_LIST), listName), e);
    } finally {
      SqlUtil.close(rs);
      SqlUtil.close(stmt);
      SqlUtil.close(conn);
    }
    // The first CREATE batch is submitted here, which is why executeUpdate's CREATE branch calls
    // addRecordsToList only for later batches.
    addRecordsToList(newListId, false);
  }

  /**
   * @param listId - list to add
   * @param deleteAllListRecordsBeforeUpdate - indicates if we should delete all list items before add new one's 
   * @throws ReportException
   * @throws NamingException
   * @throws RemoteException
   * @throws ScheduleCreationException
   * @throws ScheduleInvalidCrmFieldException
   */
  private void addRecordsToList(Long listId, boolean deleteAllListRecordsBeforeUpdate) throws ReportException, NamingException, RemoteException, ScheduleCreationException, ScheduleInvalidCrmFieldException {
    if (listId == null) {
      throw new ReportException("list id is not defined", context.getLocalizer().getValue(ReportKeys.ERROR_LIST_ID_IS_NOT_DEFINED));
    }

    // Re-resolves the SUM service if the stored reference is null.
    checkSumServer();
    ListUpdateOperation operation = deleteAllListRecordsBeforeUpdate?ListUpdateOperation.CLEAN_THEN_ADD:ListUpdateOperation.ADD;
    // Each submission's schedule key is stored as running, so the next isUpdateRunning call polls
    // it.
    scheduleKeys.put(sumService.executeRealtimeListUpdate(customerInfo.getPartitionId(), listId, operation, null, CRMRecords), true);
  }

  private void removeRecordsFromList(Long listId) throws ReportException, NamingException, RemoteException, ScheduleCreationException, ScheduleInvalidCrmFieldException {
    if (listId == null) {
      throw new ReportException("list id is not defined", context.getLocalizer().getValue(ReportKeys.ERROR_LIST_ID_IS_NOT_DEFINED));
    }

    checkSumServer();
    // Uses the same realtime call as adding, with the REMOVE operation; the returned key is
    // tracked as running.
    scheduleKeys.put(sumService.executeRealtimeListUpdate(customerInfo.getPartitionId(), listId, ListUpdateOperation.REMOVE, null, CRMRecords), true);
  }

  /**
   * Resolves the SUM service only when none is stored, which lets a batch proceed if the reference
   * is null.
   */
  private void checkSumServer() throws ReportException, NamingException, RemoteException {
    if (sumService == null) {
      sumService = getSumService();
    }
  }
}
