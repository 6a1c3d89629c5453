/*
 * Imports a task's data into a partition's customer database and applies it to CRM records, call
 * lists, campaign dispositions or DNC numbers. The constructor turns the task mapping into an
 * ordered column layout. createTempTable then builds the upload tables, loadData or loadIdData
 * fills them (or, for Java handling, loads rows into memory), and execute applies them. Execute
 * either calls versioned stored procedures once per object, possibly in several batches
 * (STANDARD_DB), or imports rows one at a time through a fast import task (JAVA). Afterwards it
 * collects statistics, adjusts call list sizes, queues call-now records and resets campaign
 * dispositions. The ScheduleInfo passed in is shared state across these calls: loadResult, batch
 * counters and isMultiBatch are written by one step and read by the next.
 */
package com.syratec.scheduler.sum;

import com.syratec.cc.utils.DefaultDomainTimeZonesMap;
import com.syratec.csv.CSVInterruptedImportException;
import com.syratec.inf.DBInfo;
import com.syratec.inf.SqlUtil;
import com.syratec.inf.ejb.LocalHomes;
import com.syratec.inf.interfaces.CRMFieldInfoLight;
import com.syratec.inf.interfaces.CRMRecordValue;
import com.syratec.scheduler.sum.ImportResult.ImportedRow;
import com.syratec.scheduler.sum.SumAppClasses.CrmUpdMode;
import com.syratec.scheduler.sum.SumAppClasses.ListAddMode;
import com.syratec.scheduler.sum.SumAppClasses.SumImportType;
import com.syratec.scheduler.sum.SumImportQuantities.Quantities;
import com.syratec.scheduler.sum.SumImportQuantities.QuantitiesSet;
import com.syratec.scheduler.sum.SumPropertiesClasses.CollectIntermediateStatsMode;
import com.syratec.scheduler.sum.SumPropertiesClasses.LastResetTimeUpdateMode;
import com.syratec.scheduler.sum.SumUtils.ImportResults;
import com.syratec.scheduler.sum.fastimport.FastCrmImportTask;
import com.syratec.scheduler.sum.fastimport.FastListImportTask;
import com.syratec.scheduler.sum.fastimport.FastRowImportResult;
import com.syratec.scheduler.sum.service.RowImportResult;
import com.syratec.util.ExceptionUtils;
import com.syratec.util.FieldAppender;
import com.syratec.util.FlagsUtil;
import com.syratec.util.TypeConvertors;
import com.google.common.annotations.VisibleForTesting;

import java.io.FileNotFoundException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import javax.ejb.FinderException;

import org.apache.log4j.Level;

/**
 * One instance serves one schedule run; every field except resultIds is fixed in the constructor,
 * so changing the task or handling mode needs a new instance.
 */
public class SumImportProcessor {
  @VisibleForTesting
  static final String SUM_SCRIPTS_VERSION = "120_01";

  private final DBInfo dbInfo;
  private final Long partitionId;
  /**
   * Suffix of every temporary table name (upload_tmp_<tableId>, upload_unique_tmp_<tableId> and so
   * on); STANDARD_DB generates it from the schedule, JAVA uses the literal JAVA.
   */
  private final String tableId;
  /**
   * Both handling branches in the constructor set this to 0; it becomes the launch_id column
   * default and is passed to every procedure and statistics query as the launch filter.
   */
  private final long launchId;

  private final ScheduleInfo info;

  private final Long userId;
  private final boolean scheduled;

  /**
   * executeDb walks every id in order, while executeJava uses only the first one; with more than
   * one id loadData never enables multi-batch mode.
   */
  private final List<Long> importObjectIds;
  /**
   * Ordered temp table layout built by parseMapping: index 0 is always launch_id and index 1 is
   * always id, positions the constructor and loadIdData write by index.
   */
  private final ArrayList<SumImportUtils.ColumnInfo> columns;
  private final QuantitiesSet quantitiesSet;

  /**
   * Selects which of the two rules shouldResetDisp applies.
   */
  private final boolean resetListDispWhenNoChange;

  /**
   * Read from the importFastAllRowsLimit property and used as the pass limit of the per-row loop
   * in executeJava; a value of 0 or less means that loop never runs for any row.
   */
  private final int retriesPerRowForJavaUpdate;

  /**
   * Rows per batch for multi-batch DB imports; loadData enables batching only when this is
   * positive and smaller than the number of loaded lines.
   */
  private final int importBatchSize;

  /**
   * Created lazily by executeJava and kept for the processor's lifetime, so repeated executeJava
   * calls append to the same collections; it stays null under DB handling.
   */
  private ResultIds resultIds;

  /**
   * Fails fast on a missing handling mode, and turns a failure to read the DB mapping into
   * ScheduleInterruptedException. tableId and launchId are assigned before parseMapping runs
   * because parseMapping copies launchId into the launch_id default.
   */
  public SumImportProcessor(ScheduleInfo info, Long userId, boolean scheduled) throws ScheduleInterruptedException {
    if (info.importHandling == null) throw new NullPointerException("info.importHandling is null");
    this.info = info;
    dbInfo = info.dbInfo;
    partitionId = info.schedule.getPartitionId();
    List<SumImportUtils.DbMapEntry> dbMapping;
    try {
      dbMapping = SumImportUtils.obtainDbMapping(dbInfo, partitionId);
    } catch (SQLException e) {
      throw new ScheduleInterruptedException(info, "error preparing import");
    }
    switch (info.importHandling) {
      case STANDARD_DB:
        launchId = 0;
        tableId = SumImportUtils.generateStandardTableId(info);
        SumUtils.debug("Using standard DB import handling: tableId=%s, launchId=%s", tableId, launchId);
        break;
      case JAVA:
        launchId = 0;
        tableId = "JAVA";
        SumUtils.debug("Using Java import handling: tableId=%s, launchId=%s", tableId, launchId);
        break;
      default:
        throw ExceptionUtils.unknownEnumValue(info.importHandling);
    }
    // Quantity symbols for the task; executeImport turns them into the strings passed to the
    // stored procedures.
    quantitiesSet = SumImportQuantities.getQuantities(info.task);
    columns = parseMapping(dbMapping);
    // Index 0 is the launch_id column added first by parseMapping; its default is set again from
    // the final launchId.
    columns.get(0).dbDefault = String.valueOf(launchId);
    this.userId = userId;
    this.scheduled = scheduled;
    importObjectIds = info.getImportObjectIds();
    resetListDispWhenNoChange = SumProperties.importResetListDispWhenNoChange.get();
    retriesPerRowForJavaUpdate = SumProperties.importFastAllRowsLimit.get();
    importBatchSize = SumProperties.importBatchSize.get();

    // Runs after parseMapping and rewrites a zero call-now column to null on the shared task, so
    // shouldCall and prepareCallNumbersQuery both read zero as "no column", meaning every record
    // is a call-now candidate.
    updateTask(info);

    SumUtils.info("Created SumImportProcessor for schedule %1$s and partition %2$d with table_id %3$s and launch_id %4$s (%s)",
      info.schedule.debugName(), partitionId, tableId, launchId, info.importHandling.toString());
    SumUtils.debug("schedule %1$s quantities are: %2$s", info.schedule.debugName(), quantitiesSet);
  }

  @VisibleForTesting
  static void updateTask(ScheduleInfo info) {
    if (Integer.valueOf(0).equals(info.task.getAuxEntity().getCallNowColumn())) {
      // a zero call-now column is treated as no call-now column
      info.task.getAuxEntity().setCallNowColumn(null);
    }
  }

  /**
   * Builds a fresh map on each call whose only entry maps ${VER} to SUM_SCRIPTS_VERSION.
   */
  public static HashMap<String, String> getStaticReplacements() {
    HashMap<String, String> rpl = new HashMap<>();
    rpl.put("${VER}", SUM_SCRIPTS_VERSION);
    return rpl;
  }

  /**
   * Null until executeJava gets past its early returns for no objects or no records.
   */
  public ResultIds getResultIds() {
    return resultIds;
  }

  @VisibleForTesting
  static long getPartitionExtentsFlags(long partitionId) throws FinderException {
    return LocalHomes.getPartitionHome(false).findById(partitionId).getAccount().getExtents().getFlags();
  }

// creates temporary tables in customer database with a structure corresponding to the
// mapped columns. Primary key is the fields set which identifies the uniqueness of row.
  public void createTempTable() throws SumImportUtils.SumImportException {
    // Java handling keeps rows in memory, so no tables are created.
    if (info.importHandling == ScheduleInfo.ImportHandling.JAVA) return;

    SumUtils.debug("createTempTable() for task %1$s", info.schedule.debugName());
    ArrayList<String> fields = new ArrayList<>(columns.size());
    ArrayList<String> keys = new ArrayList<>();
    // Sum of the character lengths of the COMMON key columns, compared below against the 3064
    // limit after scaling by bytes per character.
    int charLength = 0;
    int bytesPerChar = 1; // suppose all chars reside within ASCII
    try {
      long extFlags = getPartitionExtentsFlags(partitionId);
      if (FlagsUtil.isSet(extFlags, 50)) {
        bytesPerChar = 3; // UTF-8 can take up to 3 bytes per char
      }
    } catch (FinderException e) {
      bytesPerChar = 3; // assume UTF8
      SumUtils.error("Error getting UTF8 compliance of domain, suppose that it's UTF8", e);
    }
    // Only COMMON columns become table fields; the key is the list of isCustomKey columns among
    // them, which later identifies duplicate rows.
    for (SumImportUtils.ColumnInfo colInfo : columns) {
      if (colInfo.columnOwner == SumImportUtils.TempTableKind.COMMON) {
        fields.add(String.format("`%1$s` %2$s", colInfo.dbColumnName, colInfo.dbColumnType));
        if (colInfo.isCustomKey) {
          keys.add(String.format("`%1$s`", colInfo.dbColumnName));
          charLength += colInfo.charLength;
        }
      }
    }
    // When the scaled key length is over 3064, every key column is cut to a prefix in proportion
    // to its own length. Example: keys of 1000 and 200 chars at 3 bytes per char give 3600, the
    // ratio is 3064/3600 = 0.8511, and the prefixes are (int)851.1 = 851 and (int)170.2 = 170
    // chars.
    if ((charLength * bytesPerChar) > 3064) {
      double prefixRatio = 3064.0 / (charLength * bytesPerChar);
      // Replaces the full-column key list built above with the prefixed entries.
      keys = new ArrayList<>();
      for (SumImportUtils.ColumnInfo colInfo : columns) {
        if (colInfo.isCustomKey) {
          keys.add(String.format("`%1$s`(%2$d)", colInfo.dbColumnName, (int)(prefixRatio * colInfo.charLength)));
        }
      }
    }
    String fieldsStr = SumUtils.commaString(fields);
    String keysStr = SumUtils.commaString(keys);
    SumUtils.debug("temp table fields are: %1$s. Keys are: %2$s", fieldsStr, keysStr);
    // An empty key is rejected before any connection is opened, so a mapping without key columns
    // never creates tables.
    if (keys.isEmpty()) {
      throw new SumImportUtils.SumImportException(info.schedule.debugName() + ": columns key is empty");
    }
    Connection customerConn  = SumUtils.getCustomerDBConnection(dbInfo);
    try {
      // Existing tables under the same tableId are dropped first so the create does not collide
      // with them.
      SumImportUtils.dropTempTables(customerConn, tableId);
      SumImportUtils.createTempTables(customerConn, tableId, fieldsStr, keysStr);
    } catch (SQLException e) {
      throw new SumImportUtils.SumImportException("Can't create temporary tables", e);
    } finally {
      SqlUtil.close(customerConn);
    }
  }

// loads CRM IDs into the upload table
  public void loadIdData() throws SumImportUtils.SumImportException {
    if (info.crmIds == null) {
      throw new SumImportUtils.SumImportException("loadIdData() unexpected: CRM IDs collection is not initialized");
    }
    SumUtils.info("loadIdData() for task %s: trying to import CRM data from collection (%d items)",
      info.schedule.debugName(), info.crmIds.size());
    // An empty collection returns before any updater or connection is created, leaving the upload
    // table empty.
    if (info.crmIds.isEmpty()) {
      SumUtils.debug("Nothing to import");
      return;
    }
    SumDataImporter.DbUpdater dbUpdater = new SumDataImporter.DbUpdater(dbInfo,
      SumImportUtils.constructUploadTableName(SumImportUtils.TempTableKind.COMMON, tableId),
      SumProperties.importChunkSize.get());
    // Template row holding each column's dbDefault in column order; each ID gets its own copy so
    // earlier rows are not overwritten.
    String[] defaultRecord = new String[columns.size()];
    int i = 0, crmFkIndex = -1;
    for (SumImportUtils.ColumnInfo col : columns) {
      if ("crm_fk".equals(col.dbColumnName)) {
        crmFkIndex = i;
      }
      defaultRecord[i] = col.dbDefault;
      ++i;
    }
    // crm_fk is added by parseMapping only when info.importById is set, so calling this for a file
    // import ends here.
    if (crmFkIndex < 0) {
      throw new SumImportUtils.SumImportException("loadIdData() unexpected: unable to find crm_fk field in temp table fields");
    }
    try {
      int linesCount = 0;
      for (Long crmId : info.crmIds) {
        // The counter advances before the null check, so a null ID still uses a line number: IDs
        // [5, null, 7] are stored with id 1 and 3.
        ++linesCount;
        if (crmId == null) continue;
        String[] arrayRecord = new String[defaultRecord.length];
        System.arraycopy(defaultRecord, 0, arrayRecord, 0, defaultRecord.length);
        // non-import-related fields
        arrayRecord[1] = String.valueOf(linesCount);
        // import-related fields
        arrayRecord[crmFkIndex] = crmId.toString();
        dbUpdater.addRecord(arrayRecord);
      }
      // Called once after every ID has been added, before the method returns.
      dbUpdater.flush();
    } catch (SumDataImporter.CSVDbUpdateFailedException e) {
      SumUtils.error("DB ID load is failed: " + e.getMessage());
      throw new SumImportUtils.SumImportException("DB load is failed", e);
    } catch (Exception e) {
      SumUtils.error("DB ID load: unexpected exception", e);
      throw new SumImportUtils.SumImportException("Unexpected exception", e);
    }
  }

// calls SumDataImporter and stores the result to info.loadResult
  public void loadData(Set<String> userDispositions, List<CRMFieldInfoLight> crmFieldInfos) throws ScheduleCancelledException, SumImportUtils.SumImportException {
    SumUtils.info("loadData() for task %s: trying to import data from %s", info.schedule.debugName(), info.fastImportData != null ? "memory stream" : "file " + info.localFileName);
    SumDataImporter.DbData dbData = new SumDataImporter.DbData(userDispositions, crmFieldInfos);
    SumDataImporter importer = new SumDataImporter(info, dbData, columns, dbInfo, getPartitionTimeZone(partitionId), tableId, info.importHandling == ScheduleInfo.ImportHandling.JAVA);
    try {
      info.loadResult = importer.perform();
      // Multi-batch needs a positive batch size smaller than the line count, exactly one target
      // object, and a non-DNC task. Example: batch size 10000 and 25000 lines into one list gives
      // three batches; the same file into two lists runs in one pass.
      boolean isMultiBatch = importBatchSize > 0 && info.loadResult.linesCount > importBatchSize;
      isMultiBatch &= importObjectIds.size() == 1;
      isMultiBatch &= SumImportType.DNC != info.task.getType();
      info.isMultiBatch = isMultiBatch;
    } catch (CSVInterruptedImportException e) {
      throw new ScheduleCancelledException();
    } catch (SumDataImporter.CSVDbUpdateFailedException e) {
      SumUtils.error("DB load: update failed: " + e.getMessage());
      throw new SumImportUtils.SumImportException("DB load is failed", e);
    } catch (SumDataImporter.CSVRecordsLimitException e) {
      SumUtils.warn("DB load: CSV records limit exceeded");
      throw new SumImportUtils.SumImportException("CSV records limit exceeded (" + e.limit + ")", e);
    } catch (FileNotFoundException e) {
      SumUtils.error("DB load: unable to find source file to import: " + e.getMessage());
      throw new SumImportUtils.SumImportException("Unable to find source file to import", e);
    } catch (Exception e) {
      SumUtils.error("DB load: unexpected exception", e);
      throw new SumImportUtils.SumImportException("Unexpected exception", e);
    }
  }

  /**
   * Dispatches on the handling mode; the final throw is reached only for an ImportHandling value
   * with no case here.
   */
  public SumUtils.ImportResults execute(TimeStats timeStats) {
    switch (info.importHandling) {
      case STANDARD_DB:
        return executeDb(timeStats);
      case JAVA:
        return executeJava(timeStats);
    }
    throw new IllegalArgumentException("Unknown ImportHandling " + info.importHandling);
  }

  /**
   * Wraps a CallableStatement and records each bound value so toString can show the call with its
   * arguments for logging. Every setter binds to position args.size() after adding, so setters
   * must be called in exactly the procedure's parameter order.
   */
  static class CSWrapper implements AutoCloseable {
    private final String query;
    private final ArrayList<Object> args = new ArrayList<>();
    private final CallableStatement cs;

    public CSWrapper(Connection conn, String query) throws SQLException {
      this.query = query;
      SumUtils.trace("prepareCall(%1$s)", query);
      this.cs = conn.prepareCall(query);
    }

    public String getString(int parameterIndex) throws SQLException {
      return cs.getString(parameterIndex);
    }

    /**
     * A null value is bound as SQL NULL of type BIGINT and logged as null.
     */
    public void setLong(Long value) throws SQLException {
      args.add(value);
      if (value == null) cs.setNull(args.size(), Types.BIGINT);
      else cs.setLong(args.size(), value);
    }

    /**
     * Logs the value wrapped in quotes, or the word NULL, while binding the raw value or a VARCHAR
     * null.
     */
    public void setString(String value) throws SQLException {
      if (value == null) {
        args.add("NULL");
        cs.setNull(args.size(), Types.VARCHAR);
      } else {
        args.add("'" + value +"'");
        cs.setString(args.size(), value);
      }
    }

    /**
     * Sends the character as a one-character string parameter.
     */
    public void setChar(char value) throws SQLException {
      setString(String.valueOf(value));
    }

    /**
     * prepareTables keeps the returned value and passes it back here in its finally block to
     * restore the earlier setting.
     */
    public long setLogWarnings(long logLevel) {
      return SqlUtil.setLogWarnings(cs, logLevel);
    }

    /**
     * Takes the next parameter position and returns it for getString. Example: the CRM call binds
     * 8 inputs, so the out parameter is number 9, matching the nine placeholders.
     */
    public int registerOutParameter(int sqlType, String sqlTypeName) throws SQLException {
      args.add("OUT[" + sqlTypeName + "]");
      cs.registerOutParameter(args.size(), sqlType);
      return args.size();
    }

    public int executeUpdate() throws SQLException {
      return cs.executeUpdate();
    }

    /**
     * Replaces each question mark, left to right, with the next recorded value and stops when none
     * is left. Example: {call p(?, ?)} with 3 and 'x' bound prints {call p(3, 'x')}. The result is
     * only for logs.
     */
    public String toString() {
      StringBuilder result = new StringBuilder(query);
      for (Object obj : args) {
        int n = result.indexOf("?");
        if (n < 0) break;
        result.replace(n, n + 1, String.valueOf(obj));
      }
      return result.toString();
    }

    public void close() {
      SqlUtil.close(cs);
    }

    /**
     * Null-tolerant close used in finally blocks where the wrapper may not have been created.
     */
    public static void close(CSWrapper stmt) {
      if (stmt != null) {
        stmt.close();
      }
    }
  }

  /**
   * Holder class, so the time zone map is built on the first getPartitionTimeZone call; the JVM's
   * class initialization runs it only once.
   */
  private static class DefaultDomainTZHolder {
    private static final DefaultDomainTimeZonesMap instance = new DefaultDomainTimeZonesMap();
  }

  @VisibleForTesting
  static TimeZone getPartitionTimeZone(Long partitionId) {
    // Looks up the partition's default domain entry and returns its TimeZone, which loadData
    // passes to SumDataImporter.
    return DefaultDomainTZHolder.instance.getValue(partitionId).getValue();
  }

  // Executes back-end import using information from info.loadResult.fastRecords
  // Call FastListImportTask.importRow() or FastCrmImportTask.importRow().
  private ImportResults executeJava(TimeStats timeStats) {
    SumUtils.debug("executeJava() for task %1$s. Using SUM scripts version %2$s.", info.schedule.debugName(), SUM_SCRIPTS_VERSION);
    ImportResults results = new ImportResults();
    // With no object ids an empty result set is returned; with several, only the first is imported
    // and the rest are reported only in the warning.
    switch (importObjectIds.size()) {
      case 0:
        SumUtils.warn("No objects to execute import for");
        return results;
      case 1:
        break;
      default:
        SumUtils.warn("Will execute import for first object only. Objects are " + importObjectIds);
        break;
    }

    Long objectId = importObjectIds.get(0);
    SumUtils.trace("object id to execute update is " + objectId);

    // Computed again from the task, from the same source as the quantitiesSet field, and handed to
    // the import task.
    QuantitiesSet q = SumImportQuantities.getQuantities(info.task);
    SumUtils.debug("quantities are: %1$s", q);

    SumImportType importType = info.task.getType();
    FastCrmImportTask importTask = null;
    // Starts as ALL_OK and is registered at once, so the early returns below still report it;
    // hasProblems later lowers it to HAS_PROBLEMS.
    ImportResult importResult = new ImportResult(
      info.importId,
      importType,
      objectId,
      info.getObjectName(false),
      ImportResult.ImportState.ALL_OK,
      true,
      ""
    );
    results.set(importResult);
    try {
      // loadData must have filled loadResult first; otherwise the IllegalStateException is caught
      // below and reported as an ERROR result.
      if (!info.loadResult.available) {
        throw new IllegalStateException("executeJava: scheduleInfo.loadResult is not available");
      }
      Map<Integer, CRMRecordValue> records = info.loadResult.fastRecords;

      importResult.warningNames.putAll(SumImportUtils.dbWarningNames());
      importResult.parseErrorsCount = info.loadResult.errorsCount;
      importResult.parseErrors.addAll(info.loadResult.errors);
      importResult.totalRecords = records.size();
      importResult.keyNames.addAll(info.loadResult.keyFields);

      if (info.loadResult.fastDuplicates.size() > 0) {
        // act for duplicates detected in load phase (i.e., in file)
        for (Map.Entry<List<String>, List<Integer>> duplicate : info.loadResult.fastDuplicates.entrySet()) {
          int dupesCount = duplicate.getValue().size();
          for (Integer lineNumber : duplicate.getValue()) {
            importResult.duplicateRows.add(lineNumber, duplicate.getKey(), RowTroubleKind.ERR_DUPLICATE, dupesCount);
          }
          ++importResult.duplicateKeysCount;
          importResult.duplicateLinesCount += dupesCount;
        }
      }
      // Parse errors and file duplicates already count as problems before any row is imported; row
      // warnings below can only add to this.
      boolean hasProblems = importResult.parseErrorsCount > 0 || importResult.duplicateKeysCount > 0;

      // With nothing to import, no task is built and resultIds is left untouched; the state
      // reflects only load-phase problems.
      if (records.size() == 0) {
        SumUtils.info("No records to import");
        if (hasProblems) {
          importResult.state = ImportResult.ImportState.HAS_PROBLEMS;
        }
        return results;
      }

      boolean transactionPerRow = SumProperties.importFastTransactionPerRow.get();
      boolean acquirePartitionLock = SumProperties.importFastAcquirePartitionLock.get();
      boolean forbidEmptyKey = !SumProperties.importFastAllowEmptyKey.get();
      boolean listImport;

      // Only CRM and CALL_LIST have a fast task; other types throw, and the catch below turns this
      // into an ERROR result.
      switch (importType) {
        case CRM:
          SumUtils.info("Executing Fast CRM import task");
          importTask = new FastCrmImportTask(partitionId, dbInfo, columns, q, transactionPerRow,
            acquirePartitionLock, info.task.isAllowDataCleanup(), forbidEmptyKey);
          listImport = false;
          break;
        case CALL_LIST:
          SumUtils.info("Executing Fast List import task for list #" + objectId);
          importTask = new FastListImportTask(partitionId, dbInfo, columns, q, transactionPerRow,
            acquirePartitionLock, info.task.isAllowDataCleanup(), forbidEmptyKey, objectId);
          // The list is cleared before any row is imported, so the rows of this file replace the
          // list's earlier members.
          if (info.task.getCleanBeforeImport()) {
            SumUtils.info("Cleaning up list before import");
            ((FastListImportTask) importTask).clearList();
          }
          listImport = true;
          break;
        default: {
          String msg = importType + " fast import is not implemented";
          SumUtils.error(msg);
          throw new IllegalArgumentException(msg);
        }
      }
      // Created once and reused, so entries from earlier executeJava calls on this processor
      // remain.
      if (resultIds == null) {
        resultIds = new ResultIds();
      }
      List<Long> recordsToCall = new ArrayList<>();
      List<Long> recordsToResetDisp = new ArrayList<>();
      // A row without its own call time uses the task's call time value, or 0 when the task has
      // none.
      long defaultCallTime = 0L;
      if (info.task.getCallTimeValue() != null) {
        defaultCallTime = info.task.getCallTimeValue().longValue();
      }
      // A test hook: a negative property value disables it; otherwise the first record whose line
      // number reaches the value throws, and the catch below produces an ERROR result.
      int debugEmulateImportFailureAfter = SumProperties.debugEmulateImportFailureAfter.get();
      timeStats.taskStart("IMPORT@execute");
      // prepare runs before the row loop and complete in the finally after it, while cleanup runs
      // in the outermost finally even when the task failed later.
      importTask.prepare();
      try {
        // Local per-kind counters indexed by RowTroubleKind ordinal, merged into importResult once
        // after the loop.
        int[] warnedLinesCount = new int[RowTroubleKind.values().length];
        for (Map.Entry<Integer, CRMRecordValue> record : records.entrySet()) {
          Integer line = record.getKey();
          CRMRecordValue row = record.getValue();

          if (debugEmulateImportFailureAfter >= 0) {
            if (line >= debugEmulateImportFailureAfter) throw new SQLException("Debug import failure emulation");
          }

          // A null row is logged and skipped without touching any counter or result.
          if (row == null) {
            SumUtils.error("Line #%d record value is null. Continuing.", line);
            continue;
          }
          // Each pass imports the row once. A warning or a missing CRM ID records the problem and
          // stops; a successful pass records its outcome and stops unless the task asks for a
          // relaunch, and never more than retriesPerRowForJavaUpdate passes run.
          for (int retryCounter = 0; retryCounter < retriesPerRowForJavaUpdate; retryCounter++) {
            FastRowImportResult rowResult = importTask.importRow(row);
            if (SumUtils.isTrace()) {
              SumUtils.trace("Import #%d %s: %s", line, row.getAttributes(), rowResult.toString());
            }

            // A warned row is recorded with its kind and keys, but no CRM ID is taken and nothing
            // is added to resultIds or the call and reset lists.
            if (rowResult.warning != null) {
              hasProblems = true;
              importResult.warnedRows.add(line, rowResult.keys, rowResult.warning);
              ++warnedLinesCount[rowResult.warning.ordinal()];
              break;
            }
            // Else - row result is OK
            Long crmId = row.getRecordID();
            // The task reported success yet the record has no ID, so the row is counted as
            // ERR_NO_CRM_ID and skipped for call-now and reset purposes.
            if (crmId == null) {
              hasProblems = true;
              SumUtils.error("Line #%d %s CRM ID is null. (Row result is %s)", line, row.getAttributes(), rowResult.toString());
              importResult.warnedRows.add(line, rowResult.keys, RowTroubleKind.ERR_NO_CRM_ID);
              ++warnedLinesCount[RowTroubleKind.ERR_NO_CRM_ID.ordinal()];
              break;
            }

            // A missing call-now field means false, and a value the boolean converter cannot parse
            // also falls back to false.
            String callNowFieldValue = row.getField(SumDataImporter.FAKE_CALLNOW_FIELD_NAME);
            boolean callNowValue = ((callNowFieldValue == null)
              ? false
              : TypeConvertors.stringToBooleanConvertor.safeConvert(callNowFieldValue, false));

            // A missing call-time field uses defaultCallTime, while an unparsable one becomes 0
            // rather than the default.
            String callTimeFieldValue = row.getField(SumDataImporter.FAKE_CALLTIME_FIELD_NAME);
            long callTimeValue = ((callTimeFieldValue == null)
              ? defaultCallTime
              : TypeConvertors.stringToLongConvertor.safeConvert(callTimeFieldValue, 0L));

            // The decision is kept for the CrmRecordUpdate entry below as well as for
            // recordsToCall.
            boolean shouldCall = shouldCall(rowResult, callNowValue);
            if (shouldCall) {
              recordsToCall.add(crmId);
            }
            if (shouldResetDisp(rowResult)) {
              recordsToResetDisp.add(crmId);
            }
            // Each successful pass adds an ImportedRow whose result set collects one
            // RowImportResult per flag the task set.
            ImportedRow importedRow = new ImportedRow(line, rowResult.keys);
            importResult.javaImportedRows.add(importedRow);
            if (rowResult.crmInserted) {
              ++importResult.numCrmInserts;
              importedRow.result.add(RowImportResult.AddedToCRM);
            }
            if (rowResult.crmUpdated) {
              ++importResult.numCrmUpdates;
              importedRow.result.add(RowImportResult.UpdatedCRM);
            }
            if (rowResult.crmDeleted) {
              ++importResult.numCrmDeletes;
              importedRow.result.add(RowImportResult.DeletedFromCRM);
            }
            if (rowResult.listInserted) {
              ++importResult.numInserts;
              importedRow.result.add(RowImportResult.AddedToList);
            }
            if (rowResult.listDeleted) {
              ++importResult.numDeletes;
              importedRow.result.add(RowImportResult.DeletedFromList);
            }
            // Only one collection receives the row, checked in this order. Example for a list
            // import: CRM updated and list inserted goes to updated with the last flag false; CRM
            // updated only goes to updated with true. A row with none of these flags goes to no
            // collection.
            if (rowResult.crmInserted) {
              resultIds.added.add(new CrmRecordUpdate(crmId, shouldCall, callTimeValue, false));
            } else if (rowResult.crmUpdated || rowResult.listInserted) {
              // CRM record is updated or list member is inserted - CRM record should be updated.
              resultIds.updated.add(new CrmRecordUpdate(crmId, shouldCall, callTimeValue, listImport && !rowResult.listInserted));
            } else if (rowResult.crmDeleted || rowResult.listDeleted) {
              // CRM record or list member is deleted - no call numbers.
              resultIds.deleted.add(new CrmRecordUpdate(crmId, false, 0L, listImport && rowResult.listDeleted));
            }
            // The loop repeats only when the task asked for a relaunch and passes remain.
            if (!rowResult.relaunchNeeded) break;
          }
        }

        // The per-kind warning counts of all rows are added into the totals once, after the row
        // loop.
        for (RowTroubleKind rowTroubleKind : RowTroubleKind.values()) {
          // Every kind gets an entry, zero included, and a count already in the map is kept and
          // increased.
          if (importResult.warnedLinesCount.containsKey(rowTroubleKind)) {
            importResult.warnedLinesCount.put(rowTroubleKind, importResult.warnedLinesCount.get(rowTroubleKind) + warnedLinesCount[rowTroubleKind.ordinal()]);
          } else {
            importResult.warnedLinesCount.put(rowTroubleKind, warnedLinesCount[rowTroubleKind.ordinal()]);
          }
        }

      } finally {
        // complete runs even when a row throws, before the exception reaches the outer catch.
        importTask.complete();
      }
      timeStats.taskEnd("IMPORT@execute");
      // Records how long the task waited for the partition lock.
      timeStats.extra("IMPORT@acquireLock", importTask.getPartitionLockAcquireTime());

      SumUtils.info("Fast import task execution for object %d completed.", objectId);
      if (hasProblems) importResult.state = ImportResult.ImportState.HAS_PROBLEMS;

      SumUtils.info("importResult: inserts=%1$d, updates=%2$d, deletes=%3$d, crm_inserts=%4$d, crm_updates=%5$d, crm_deletes=%6$d; input=%7$d",
        importResult.numInserts, importResult.numUpdates, importResult.numDeletes, importResult.numCrmInserts, importResult.numCrmUpdates, importResult.numCrmDeletes, records.size());
      // CRM imports have no follow-up work; call list imports adjust the size, queue calls and
      // reset dispositions.
      switch (importType) {
        case CRM:
          break;

        case CALL_LIST:
          // The fast path adds inserts minus deletes; for example 120 inserts and 20 deletes raise
          // the size by 100. The other path recounts the list members joined to existing CRM
          // records.
          if (SumProperties.importFastUpdateListSize.get()) {
            timeStats.taskStart("IMPORT@calcListSize");
            if (SumProperties.importFastUseFastUpdateListSize.get()) {
              fastUpdateCallListSize(objectId, importResult.numInserts - importResult.numDeletes);
            } else {
              updateCallListSize(objectId);
            }
            timeStats.taskEnd("IMPORT@calcListSize");
          }
          // The count of queued records is stored in the result before the call. The query selects
          // the collected IDs from the partition's CRM table, so IDs without a CRM row are
          // dropped.
          if ((importResult.numCallNowQueued = recordsToCall.size()) > 0) {
            String idsQuery = String.format(CALLNOW_CRM_IDS, partitionId, SumUtils.commaString(recordsToCall));
            timeStats.taskStart("IMPORT@callNumbers");
            callNumbers(idsQuery, objectId);
            timeStats.taskEnd("IMPORT@callNumbers");
          }

          // Dispositions are reset only when the task names campaigns and at least one row
          // qualified under shouldResetDisp.
          if (!info.task.getCampaignsIds().isEmpty()) {
            if ((importResult.numDispReset = recordsToResetDisp.size()) > 0) {
              timeStats.taskStart("IMPORT@resetListDisp");
              // NOTE: importResult.numDispReset is total count of reseted dispositions
              // but not count of campaigns where those dispositions was reseted
              resetListDispositions(SumUtils.commaString(recordsToResetDisp), info.task.getCampaignsIds());
              timeStats.taskEnd("IMPORT@resetListDisp");
            }
          }
          break;
      }
    } catch (SQLException | RuntimeException e) {
      SumUtils.error("Can't execute import for " + info.getObjectName(true), e);
      results.set(new ImportResult(
        info.importId,
        importType,
        objectId,
        info.getObjectName(false),
        ImportResult.ImportState.ERROR,
        true,
        IMPORT_ERRORS
      ));
    } finally {
      if (importTask != null) {
        importTask.cleanup();
      }
    }
    return results;
  }

  /**
   * Runs the stored procedure once per object, each with its own connection, then collects
   * statistics and handles list size and call-now work. In multi-batch mode each call handles one
   * batch and advances info.batchImportedLinesCount. Objects after a failed one stay SKIPPED.
   */
  private ImportResults executeDb(TimeStats timeStats) {

    SumUtils.debug("execute() for task %1$s. Using SUM scripts version %2$s.", info.schedule.debugName(), SUM_SCRIPTS_VERSION);
    SumImportType importType = info.task.getType();
    long flags = 0;
    // The clean-before-import flag is sent only on the first batch, so later batches of the same
    // file do not clear what earlier batches imported.
    if (info.isFirstTimeBatch()) {
      flags |= SumImportFlags.CLEAN_BEFORE_IMPORT.value(info.task.getCleanBeforeImport());
    }
    ImportResults results = new ImportResults();
    // Every object starts as SKIPPED with NOT_PROCESSED, so objects after a failure are still
    // reported.
    for (Long objectId : importObjectIds) {
      results.set(new ImportResult(
        info.importId,
        importType,
        objectId,
        info.getObjectName(false),
        ImportResult.ImportState.SKIPPED,
        false,
        NOT_PROCESSED
      ));
    }
    SumUtils.trace("object ids to execute update are: %1$s", importObjectIds);
    boolean hasErrors = false;
    boolean hasProblems = false;
    boolean finalExecution = false;
    ImportResult importResult;
    for (Long objectId : importObjectIds) {
      String executionResult = null;
      try (Connection customerConn = SumUtils.getCustomerDBConnection(dbInfo)) {
        timeStats.taskStart("IMPORT@prepare");
        prepareBatchTables(customerConn, objectId);
        timeStats.taskEnd("IMPORT@prepare");
        timeStats.taskStart("IMPORT@execute");
        // Test hook as in executeJava, but compared against the lines imported in earlier batches.
        if (SumProperties.debugEmulateImportFailureAfter.get() >= 0) {
          if (info.batchImportedLinesCount >= SumProperties.debugEmulateImportFailureAfter.get()) throw new SQLException("Debug import failure emulation");
        }
        // The procedure's VARCHAR out value; a non-null value is treated below as a problem
        // report.
        executionResult = executeImport(customerConn, importType, objectId, flags);
        timeStats.taskEnd("IMPORT@execute");
        SumUtils.info("Stored proc for object %1$d completed. Result is '%2$s'", objectId, executionResult);

        importResult = new ImportResult(
          info.importId,
          importType,
          objectId,
          info.getObjectName(false),
          ImportResult.ImportState.ALL_OK,
          false,
          executionResult
        );
        // Advances to the last line of this batch. Example: batch size 10000 and 25000 lines give
        // 10000, 20000, then 25000.
        if (info.isMultiBatch) {
          info.batchImportedLinesCount = calcNewLastImportedLineNumber();
        }
      } catch (SQLException | RuntimeException e) {
        hasErrors = true;
        SumUtils.error("Can't execute import for " + info.getObjectName(true), e);
        importResult = new ImportResult(
          info.importId,
          importType,
          objectId,
          info.getObjectName(false),
          ImportResult.ImportState.ERROR,
          false,
          IMPORT_ERRORS
        );
      }
      results.set(importResult);
      // Once set it stays true for the remaining objects; an error or a completed batch import
      // makes this the final pass.
      finalExecution = finalExecution || hasErrors || info.isBatchImportCompleted();
      CollectIntermediateStatsMode collectIntermediateStatsMode = SumProperties.importBatchCollectIntermediateStats.get();
      // Statistics are always gathered on the final pass and on intermediate passes unless the
      // mode is NO; full statistics need the final pass or mode FULL.
      boolean shouldCollectStatistics = finalExecution
        || (CollectIntermediateStatsMode.NO != collectIntermediateStatsMode);
      if (shouldCollectStatistics) {
        timeStats.taskStart("IMPORT@collectStats");
        // Set before collectStatistic, which overwrites it for an ERROR result when it finds the
        // last processed record.
        importResult.lastSuccessfullRecordNumber = info.batchImportedLinesCount;
        StatisticResult statResult = collectStatistic(importResult, finalExecution
          || (CollectIntermediateStatsMode.FULL == collectIntermediateStatsMode));
        // Any text returned by the procedure, or errors or warnings found in the statistics, mark
        // a problem; an ERROR state is never lowered to HAS_PROBLEMS.
        if (executionResult != null || (statResult != null && (statResult.hasErrors || statResult.hasWarnings))) {
          hasProblems = true;
          if (ImportResult.ImportState.ALL_OK == importResult.state) {
            importResult.state = ImportResult.ImportState.HAS_PROBLEMS;
          }
        }
        String intermediateStr = info.isBatchImportCompleted() ? "" : "intermediate ";
        StringBuilder linesCountStr = new StringBuilder();
        if (info.isMultiBatch) {
          linesCountStr.append(info.batchImportedLinesCount).append('/');
        }
        // Logged as imported/success/total in multi-batch mode, for example 10000/24900/25000, and
        // as success/total otherwise.
        linesCountStr.append(info.loadResult.successCount).append('/').append(info.loadResult.linesCount);
        if (statResult == null) {
          SumUtils.info("%simportResult: failed to collect statistics; input=%s",
            intermediateStr, linesCountStr);
        } else {
          SumUtils.info("%simportResult: inserts=%d, updates=%d, deletes=%d, crm_inserts=%d, crm_updates=%d, crm_deletes=%d; input=%s",
            intermediateStr,
            importResult.numInserts, importResult.numUpdates, importResult.numDeletes, importResult.numCrmInserts, importResult.numCrmUpdates, importResult.numCrmDeletes, linesCountStr);
        }
        timeStats.taskEnd("IMPORT@collectStats");
      }
      // The statistics sum over the whole launch, so the part already applied in earlier batches
      // is subtracted. Example: 800 net inserts after batch one gives a delta of 800; a total of
      // 1500 after batch two gives 700.
      int callListSizeDelta = ((int) (importResult.numInserts - importResult.numDeletes)) - info.batchCallListSizeDelta;
      // On the final pass a call list gets its size update and call-now queueing; the other types
      // need nothing more.
      if (finalExecution) {
        switch (importType) {
          case CRM:
          case DISPOSITIONS:
          case DNC:
            break;

          case CALL_LIST: {
            timeStats.taskStart("IMPORT@calcListSize");
            if (SumProperties.importUseFastUpdateListSize.get()) {
              fastUpdateCallListSize(objectId, callListSizeDelta);
              info.batchCallListSizeDelta += callListSizeDelta;
            } else {
              updateCallListSize(objectId);
            }
            timeStats.taskEnd("IMPORT@calcListSize");

            // Null when call-now is disabled, which skips both the count and the campaign updates.
            String callNumbersQuery = prepareCallNumbersQuery(objectId);
            if (callNumbersQuery != null) {
              timeStats.taskStart("IMPORT@callNumbers");
              importResult.numCallNowQueued = calcCallNumbersCount(callNumbersQuery);
              callNumbers(callNumbersQuery, objectId);
              timeStats.taskEnd("IMPORT@callNumbers");
            }
            break;
          }

          default:
            SumUtils.error("Must not happen: importType = " + importType);
            break;
        }
      } else {
        switch (importType) {
          case CRM:
          case DISPOSITIONS:
          case DNC:
            break;

          case CALL_LIST: {
            // Intermediate size updates always use the fast delta form and also require
            // statistics, because the delta comes from the collected counts.
            boolean intermediateListSizeUpdate = SumProperties.importBatchIntermediateListSizeUpdate.get()
              && (CollectIntermediateStatsMode.NO != collectIntermediateStatsMode);
            if (intermediateListSizeUpdate) {
              fastUpdateCallListSize(objectId, callListSizeDelta);
              info.batchCallListSizeDelta += callListSizeDelta;
            }
            break;
          }

          default:
            SumUtils.error("Must not happen: importType = " + importType);
            break;
        }
      }
      // Stops at the first failed object; the remaining objects keep their SKIPPED result.
      if (hasErrors) break;
    }
    // Temp tables and generated procedures are removed only after the final pass, so later batches
    // can still use them.
    if (finalExecution) {
      cleanupEverything(importType, hasErrors, hasProblems);
    }
    return results;
  }

// executes appropriate stored procedure based on import type
  private String executeImport(Connection customerConn, SumImportType importType, Long objectId, long flags) throws SQLException {
    String qUpd = Quantities.symbols(quantitiesSet.std.upd),  // SUCCESS states
           qAdd = Quantities.symbols(quantitiesSet.std.add),
           qErr = Quantities.symbols(quantitiesSet.std.err),  // ERROR states
           qDel = Quantities.symbols(quantitiesSet.std.del),
           qCrmUpd = Quantities.symbols(quantitiesSet.crm.upd),  // SUCCESS States in CRM operations
           qCrmAdd = Quantities.symbols(quantitiesSet.crm.add),
           qCrmErr = Quantities.symbols(quantitiesSet.crm.err),  // ERROR States in CRM operations
           qCrmDel = Quantities.symbols(quantitiesSet.crm.del);
    CSWrapper stmt = null;
    try {
      switch (importType) {
        case CRM:
          SumUtils.debug("Preparing CRM call");
          stmt = new CSWrapper(customerConn, "{call upload_crm_v" + SUM_SCRIPTS_VERSION + "(?, ?, ?, ?, ?, ?, ?, ?, ?)}");
          stmt.setLong(partitionId);
          stmt.setString(qCrmErr);
          stmt.setString(qCrmAdd);
          stmt.setString(qCrmUpd);
          stmt.setString(qCrmDel);
          stmt.setLong(flags);
          stmt.setString(tableId);
          stmt.setLong(launchId);
          break;
        case CALL_LIST:
          SumUtils.debug("Preparing List call");
          stmt = new CSWrapper(customerConn, "{call upload_list_v" + SUM_SCRIPTS_VERSION + "(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)}");
          stmt.setLong(partitionId);
          stmt.setLong(objectId);
          stmt.setString(qErr);
          stmt.setString(qAdd);
          stmt.setString(qDel);
          stmt.setString(qCrmErr);
          stmt.setString(qCrmAdd);
          stmt.setString(qCrmUpd);
          stmt.setLong(flags);
          stmt.setString(tableId);
          stmt.setLong(launchId);
          break;
        case DISPOSITIONS:
          SumUtils.debug("Preparing Dispositions call");
          stmt = new CSWrapper(customerConn, "{call upload_campaign_dispositions_v" + SUM_SCRIPTS_VERSION + "(?, ?, ?, ?, ?, ?, ?, ?, ?)}");
          stmt.setLong(partitionId);
          stmt.setLong(objectId);
          stmt.setString(qUpd);
          stmt.setString(qErr);
          stmt.setLong(flags);
          stmt.setLong(userId);
          stmt.setString(tableId);
          stmt.setLong(launchId);
          break;
        case DNC:
          SumUtils.debug("Preparing DNC call");
          SumSqlFactory sqlFactory = new SumSqlFactory(dbInfo);
          stmt = new CSWrapper(customerConn, sqlFactory.getUploadDncSql(partitionId, tableId, SUM_SCRIPTS_VERSION));
          // DNC mode is sent as 'a' for ADD and 'r' for any other mode, and the origin as 's' when
          // scheduled and 'm' otherwise.
          stmt.setChar(info.task.getDncImportMode() == SumAppClasses.DncImportMode.ADD ? 'a' : 'r');
          stmt.setChar(scheduled ? 's' : 'm');
          stmt.setLong(userId);
          break;
        default:
          throw ExceptionUtils.unknownEnumValue(importType);
      }
      int resultParamNumber = stmt.registerOutParameter(Types.VARCHAR, "VARCHAR");
      // Later batches log the first line they handle, one past the lines already imported.
      String logBatchLines = info.isFirstTimeBatch() ? "" : " from line " + (info.batchImportedLinesCount + 1);
      SumUtils.info("Executing stored proc for object %d%s: %s", objectId, logBatchLines, stmt);
      stmt.executeUpdate();
      return stmt.getString(resultParamNumber);
    } finally {
      // Closed in finally so a failed execute does not leave the statement open.
      CSWrapper.close(stmt);
    }
  }

  /**
   * Runs once after the final DB pass. Tables are dropped only under STANDARD_DB and only when the
   * configured cleanup modes allow it given errors and problems. Cleanup failures are logged, not
   * thrown, and procedure cleanup always runs.
   */
  private void cleanupEverything(SumImportType importType, boolean hasErrors, boolean hasProblems) {
    boolean stdHandling = info.importHandling == ScheduleInfo.ImportHandling.STANDARD_DB;
    boolean shouldCleanupMain = stdHandling
      && SumProperties.dbTempMainTablesCleanupMode.get().shouldCleanup(hasErrors, hasProblems);
    boolean shouldCleanupAux = stdHandling
      && SumProperties.dbTempAuxTablesCleanupMode.get().shouldCleanup(hasErrors, hasProblems);
    if (shouldCleanupMain || shouldCleanupAux) {
      // A positive delay sleeps before any table is touched; zero or less skips the wait.
      long tempTablesCleanupDelay = SumProperties.tempTablesCleanupDelay.get();
      if (tempTablesCleanupDelay <= 0) {
        SumUtils.debug("Won't wait before cleaning temporary tables");
      } else {
        SumUtils.debug("Wait for %d milliseconds before cleaning temporary tables", tempTablesCleanupDelay);
        try {
          Thread.sleep(tempTablesCleanupDelay);
        } catch (InterruptedException e) {
          // The interrupt flag is restored so callers can still see it, and cleanup continues
          // without the full delay.
          Thread.currentThread().interrupt();
        }
      }
      // Auxiliary tables go through the scavenging procedure and the main tables through a direct
      // drop; each is attempted separately so one failure does not stop the other.
      if (shouldCleanupAux) {
        try {
          cleanupTables(dbInfo, partitionId, tableId, launchId);
        } catch (Exception e) {
          SumUtils.error("Can't cleanup aux temp tables", e);
        }
      }
      if (shouldCleanupMain) {
        try (Connection customerConn = SumUtils.getCustomerDBConnection(dbInfo)) {
          SumImportUtils.dropTempTables(customerConn, tableId);
        } catch (SQLException e) {
          SumUtils.error("Can't cleanup main temp tables", e);
        }
      }
    } else {
      SumUtils.debug("Won't clean temporary tables");
    }
    cleanupProcedures(importType);
  }

  /**
   * prepareTables runs a preparing procedure only for these types, so DNC imports skip it.
   */
  private static final EnumSet<SumImportType> PREPARABLE_IMPORT_TYPES = EnumSet.of(SumImportType.CRM, SumImportType.CALL_LIST, SumImportType.DISPOSITIONS);
  
  /**
   * processed_flag value marking rows held back for a later batch: the first batch sets it on rows
   * past the batch, and each later batch clears it for its own id range.
   */
  private static final int MULTI_BATCH_PROCESSED_FLAG = 10;

// SQL queries
  private static final String MULTI_BATCH_SETUP_FIRST = " update upload_unique_tmp_%1$s set processed_flag = " + MULTI_BATCH_PROCESSED_FLAG + " where (launch_id = %2$s) and (id > %3$s)";
  /**
   * Arguments: %1 tableId, %2 launchId, %3 and %4 the inclusive id range of the next batch; only
   * rows still held back are released.
   */
  private static final String MULTI_BATCH_SETUP = " update upload_unique_tmp_%1$s set processed_flag = 0 where (launch_id = %2$s) and (id between %3$s and %4$s) and (processed_flag = " + MULTI_BATCH_PROCESSED_FLAG + ")";    

  /**
   * Finds the highest id with processed_flag 1 in the launch and returns its key columns, with %3
   * the comma-separated key list.
   */
  private static final String STAT_LAST_IMPORTED_RECORD_INFO = " select t.id, %3$s from upload_unique_tmp_%1$s t where t.id= ( select max(id) from upload_unique_tmp_%1$s where launch_id=%2$s and processed_flag=1)";

  /**
   * Groups duplicated rows by key, capped at %4 rows; collectStatistic calls
   * SumImportUtils.queryRowsCount right after each SQL_CALC_FOUND_ROWS select.
   */
  private static final String STAT_SOURCE_DUPES = " select SQL_CALC_FOUND_ROWS %3$s, count(t.id) as duplicates_count from upload_tmp_%1$s t where t.launch_id=%2$s AND t.duplicate_flag=1 group by %3$s limit %4$s";
  private static final String STAT_SOURCE_DUPES_COUNT = " select count(t.id) as total_count from upload_tmp_%1$s t where t.launch_id=%2$s AND t.duplicate_flag=1";
  /**
   * Lists rows referenced by upload error %5 with their keys, capped at %4.
   */
  private static final String STAT_MODE_WARNING = " select SQL_CALC_FOUND_ROWS t.id, %3$s from upload_tmp_%1$s t"
    + "      inner join upload_error_references_%1$s uer"
    + "          on uer.upload_fk = t.id and uer.launch_id = t.launch_id"
    + " where t.launch_id=%2$s and uer.upload_error_fk = %5$d"
    + " limit %4$s";

  /**
   * The %3 argument is not used; collectStatistic passes null for it.
   */
  private static final String STAT_UNKNOWN_DISP_NAMES = " select SQL_CALC_FOUND_ROWS disposition_name, count(*) as match_count from upload_tmp_%1$s t where t.launch_id=%2$s and (pd_disposition_fk is null) and (disposition_name <> '') group by disposition_name limit %4$s";
  private static final String STAT_UNKNOWN_DISP_NAMES_COUNT = " select count(*) as total_count from upload_tmp_%1$s t where t.launch_id=%2$s and (pd_disposition_fk is null) and (disposition_name <> '')";

  private static final String STAT_CRM_CHANGES = " select sum(inserted_count) as inserted_count, sum(updated_count) as updated_count, sum(deleted_count) as deleted_count from upload_crm_results_%1$s where launch_id=%2$s";
  private static final String STAT_LIST_CHANGES = " select sum(inserted_count) as inserted_count, sum(deleted_count) as deleted_count from upload_list_results_%1$s where launch_id=%2$s";
  /**
   * Only %1 is used; DNC results are summed without a launch filter.
   */
  private static final String STAT_DNC_CHANGES = " select sum(inserted_count) as inserted_count, sum(deleted_count) as deleted_count from upload_dnc_results_%1$s";
  // NOTE There's no distinction between update count of individual dispositions
  private static final String STAT_DISP_CHANGES = " select sum(updated_count) as updated_count from upload_disp_results_%1$s where launch_id=%2$s";

  /**
   * Recounts list %2 from its member table joined with partition %1's CRM table, so members
   * without a CRM row are not counted.
   */
  private static final String UPDATE_LIST_SIZE_QUERY = " UPDATE pd_list SET size =  ( SELECT COUNT(c.id) AS records_count FROM pd_list_%2$d AS l INNER JOIN partition_%1$d_crm AS c ON c.id = l.crm_fk ) WHERE id = %2$d";
  /**
   * Adds %3, which may be negative, to the stored size of list %2; %1 is not used.
   */
  private static final String FAST_UPDATE_LIST_SIZE_QUERY = " UPDATE pd_list SET size = size + %3$d WHERE id = %2$d";
  private static final String GET_LIST_CAMPAIGNS = "SELECT pd_campaign_fk AS id FROM pd_list_state WHERE pd_list_fk = %1$d";
  /**
   * Keeps rows whose call_now text, lower-cased, is one of these values.
   */
  private static final String CALLNOW_FLAG_WHERE_CLAUSE = "LOWER(tmp.call_now) IN ('1', 'y', 'yes', 't', 'true')";
  /**
   * The _ALL variants put TRUE in place of a filter clause so the same templates serve both
   * choices.
   */
  private static final String CALLNOW_FLAG_WHERE_CLAUSE_ALL = "TRUE";
  private static final String CALLNOW_FLAG_FIRSTONLY_CLAUSE = "tc.first_record_flag=1";
  private static final String CALLNOW_FLAG_FIRSTONLY_CLAUSE_ALL = "TRUE";
  /**
   * Placeholders: %1 tableId, %2 launchId, %4 the call-now clause; the first-only clause %3 is not
   * used here.
   */
  private static final String CALLNOW_NEW_CRM_IDS = "SELECT nci.crm_fk, tmp.call_time, 0 as is_in_list"
    + " FROM upload_new_crm_ids_tmp_%1$s nci"
    + " JOIN upload_tmp_%1$s tmp ON nci.upload_fk = tmp.id "
    + " AND nci.launch_id = tmp.launch_id "
    + " WHERE (tmp.launch_id=%2$s) AND %4$s";
  private static final String CALLNOW_EXISTING_CRM_IDS = "SELECT tc.crm_fk, tmp.call_time, tc.is_in_list as is_in_list"
    + " FROM upload_to_crm_tmp_%1$s tc"
    + " JOIN upload_tmp_%1$s tmp ON tc.upload_fk = tmp.id "
    + " AND tc.launch_id = tmp.launch_id"
    + " WHERE (tmp.launch_id=%2$s) AND %3$s AND %4$s";
  /**
   * Same as the existing-record query plus is_in_list = 0, so only records not yet in the list are
   * selected.
   */
  private static final String CALLNOW_EXISTING_NOT_IN_LIST_CRM_IDS = "" // If CRM record is NOT in list (=0)
    + "SELECT tc.crm_fk, tmp.call_time, tc.is_in_list as is_in_list"
    + " FROM upload_to_crm_tmp_%1$s tc"
    + " JOIN upload_tmp_%1$s tmp ON tc.upload_fk = tmp.id "
    + " AND tc.launch_id = tmp.launch_id"
    + " WHERE (tmp.launch_id=%2$s) AND %3$s AND %4$s AND (tc.is_in_list = 0)";
  /**
   * Used by executeJava: %1 partition, %2 the comma-separated CRM IDs collected during the import.
   */
  private static final String CALLNOW_CRM_IDS = "SELECT id AS crm_fk FROM partition_%1$s_crm where id in (%2$s)";
  /**
   * Formatted twice: callNumbers first puts the selection query into %1 and turns %%2$s into %2$s,
   * then fills in the campaign id per campaign, for example pd_campaign_7_state. Existing state
   * rows keep their create_time.
   */
  private static final String CALLNOW_UPDATE_CAMPAIGN_STATE = " REPLACE pd_campaign_%%2$s_state (crm_fk, state, consideration_time, redial_attempt, active_number_index, state_change_time, create_time)"
    + " SELECT l.crm_fk, 12, UNIX_TIMESTAMP(NOW()), 0, -1, UNIX_TIMESTAMP(NOW()), IF(s.create_time IS NULL OR s.create_time = 0, UNIX_TIMESTAMP(NOW()), s.create_time)"
    + " FROM (%1$s) AS l LEFT JOIN pd_campaign_%%2$s_state AS s"
    + " ON s.crm_fk = l.crm_fk WHERE (s.crm_fk IS NULL) OR ((s.crm_fk = l.crm_fk) AND (s.state != 12) AND (s.state != 8))";

  /**
   * UNION drops CRM IDs present in both selections, so a record is queued once.
   */
  private static final String UNION_FORMAT = "(%1$s) UNION (%2$s)";

  private static final String NOT_PROCESSED = "skipped due to previous errors";
  private static final String IMPORT_ERRORS = "internal import errors occured";

  /**
   * Adds one batch to the lines already imported, capped at the loaded line count when known:
   * 20000 + 10000 with 25000 lines gives 25000.
   */
  private int calcNewLastImportedLineNumber() {
    int result = info.batchImportedLinesCount + importBatchSize;
    if (info.loadResult.available) {
      result = Math.min(result, info.loadResult.linesCount);
    }
    return result;
  }

// "reinitialize" DB tables to perform serial import
  private void prepareBatchTables(Connection customerConn, Long objectId) throws SQLException {
    if (info.isFirstTimeBatch()) {
      cleanupTables(dbInfo, partitionId, tableId, launchId);
      prepareTables(customerConn, objectId);
    }

    // mark the rows of the current batch for processing
    if (!info.isMultiBatch) return;
    Statement updateStmt = null;
    try {
      updateStmt = customerConn.createStatement();
      String query;
      if (info.isFirstTimeBatch()) {
        query = String.format(
          MULTI_BATCH_SETUP_FIRST,
          tableId,
          launchId,
          importBatchSize);
      } else {
        query = String.format(
          MULTI_BATCH_SETUP,
          tableId,
          launchId,
          info.batchImportedLinesCount + 1,
          calcNewLastImportedLineNumber());
      }
      SumUtils.debug("multiBatchSetup executeQuery begin: " + query);
      int out = updateStmt.executeUpdate(query);
      SumUtils.trace("multiBatchSetup executeQuery end: " + out);
    } catch (SQLException e) {
      SumUtils.error("Can't execute multiBatchSetup query (partition #%1$d)",
        e, partitionId);
      // Logged here with the partition and rethrown so executeDb records an ERROR result for the
      // object.
      throw e;
    } finally {
      SqlUtil.close(updateStmt);
    }
  }

  /**
   * Splits mapped CRM columns into number and data field types and passes each as a comma list to
   * the type's preparing procedure. Procedure warning logging is switched off for the call and
   * restored in finally.
   */
  private void prepareTables(Connection customerConn, Long objectId) throws SQLException {
    SumImportType importType = info.task.getType();
    if (!PREPARABLE_IMPORT_TYPES.contains(importType)) {
      SumUtils.debug("skipping temp %2$s tables preparation for partition #%1$d", partitionId, importType);
      return;
    }
    SumUtils.debug("preparing temp %2$s tables for partition #%1$d", partitionId, importType);
    Collection<Integer> crmNumberTypes = new ArrayList<>();
    Collection<Integer> crmDataTypes = new ArrayList<>();
    for (SumImportUtils.ColumnInfo columnInfo : columns) {
      if (columnInfo.crmFieldName != null) {
        if (columnInfo.isNumberField) {
          crmNumberTypes.add(columnInfo.crmFieldType);
        } else {
          crmDataTypes.add(columnInfo.crmFieldType);
        }
      }
    }

    CSWrapper stmt = null;
    long warns = 1;
    try {
      switch (importType) {
        case CRM:
          stmt = new CSWrapper(customerConn, "{call upload_crm_preparing_v" + SUM_SCRIPTS_VERSION + "(?, ?, ?, ?, ?)}");
          stmt.setLong(partitionId);
          stmt.setString(tableId);
          stmt.setLong(launchId);
          stmt.setString(SumUtils.commaString(crmNumberTypes));
          stmt.setString(SumUtils.commaString(crmDataTypes));
          break;
        case CALL_LIST:
          stmt = new CSWrapper(customerConn, "{call upload_list_preparing_v" + SUM_SCRIPTS_VERSION + "(?, ?, ?, ?, ?)}");
          stmt.setLong(partitionId);
          stmt.setString(tableId);
          stmt.setLong(launchId);
          stmt.setString(SumUtils.commaString(crmNumberTypes));
          stmt.setString(SumUtils.commaString(crmDataTypes));
          break;
        case DISPOSITIONS:
          stmt = new CSWrapper(customerConn, "{call upload_dispositions_preparing_v" + SUM_SCRIPTS_VERSION + "(?, ?, ?, ?, ?, ?)}");
          stmt.setLong(partitionId);
          stmt.setString(tableId);
          stmt.setLong(launchId);
          stmt.setString(SumUtils.commaString(crmNumberTypes));
          stmt.setString(SumUtils.commaString(crmDataTypes));
          stmt.setLong(objectId);
          break;
        default:
          // checked above
          break;
      }
      if (stmt == null) {
        SumUtils.error("prepareTables(): CSWrapper instance is null");
      } else {
        SumUtils.debug(stmt.toString());
        warns = stmt.setLogWarnings(0);
        stmt.executeUpdate();
        SumUtils.trace("temp tables prepared");
      }

    } finally {
      if (stmt != null) {
        stmt.setLogWarnings(warns);
        stmt.close();
      }
    }
  }

  /**
   * Static and opening its own connection, so it can run from prepareBatchTables and from
   * cleanupEverything alike; the connection and statement are closed even if the procedure fails.
   */
  private static void cleanupTables(DBInfo dbInfo, long partitionId, String tableId, long launchId) throws SQLException {
    SumUtils.debug("cleaning tables for partition #%1$d", partitionId);
    CSWrapper stmt = null;
    Connection conn = SumUtils.getCustomerDBConnection(dbInfo);
    try {
      stmt = new CSWrapper(conn, "{call upload_scavenging_v" + SUM_SCRIPTS_VERSION + "(?, ?, ?)}");
      stmt.setLong(partitionId);
      stmt.setString(tableId);
      stmt.setLong(launchId);
      SumUtils.debug(stmt.toString());

      stmt.executeUpdate();
      SumUtils.trace("temp tables cleaned");
    } finally {
      CSWrapper.close(stmt);
      SqlUtil.close(conn);
    }
  }

  /**
   * Only DNC imports create a generated procedure, which is dropped here; failures are logged and
   * not rethrown.
   */
  private void cleanupProcedures(SumImportType importType) {
    try {
      switch (importType) {
        case DNC:
          SumSqlFactory sqlFactory = new SumSqlFactory(dbInfo);
          sqlFactory.dropUploadDncProc(tableId);
          break;
        default:
          break;
      }
    } catch (SQLException e) {
      SumUtils.error("Can't drop stored procedure", e);
    }
  }

  /**
   * Returns false after logging when the recount fails; the connection is always closed.
   */
  private boolean updateCallListSize(Long callListId) {
    SumUtils.debug("Updating call list #%2$d size for partition #%1$d", partitionId, callListId);
    Statement updateStmt = null;
    Connection customerConn  = SumUtils.getCustomerDBConnection(dbInfo);
    try {
      updateStmt = customerConn.createStatement();
      String updateListSizeQuery = String.format(
        UPDATE_LIST_SIZE_QUERY,
        partitionId,
        callListId);
      SumUtils.debug("updateCallListSize executeQuery begin: " + updateListSizeQuery);
      int out = updateStmt.executeUpdate(updateListSizeQuery);
      SumUtils.trace("updateCallListSize executeQuery end: " + out);
      SumUtils.info("Call list #%2$d (partition #%1$d) size is updated", partitionId, callListId);
    } catch (SQLException e) {
      SumUtils.error(
        "Can't update call list #%2$d size (partition #%1$d)",
        e, partitionId, callListId);
      return false;
    } finally {
      SqlUtil.close(updateStmt);
      SqlUtil.close(customerConn);
    }
    return true;
  }

  /**
   * A zero change returns true without opening a connection; negative values shrink the stored
   * size.
   */
  private boolean fastUpdateCallListSize(Long callListId, long recordsAdded) {
    if (recordsAdded == 0) {
      SumUtils.debug("fastUpdateCallListSize: won't update call list #%2$d size for partition #%1$d: it hasn't been changed", partitionId, callListId);
      return true;
    }
    SumUtils.debug("Fast updating call list #%2$d size for partition #%1$d", partitionId, callListId);
    Connection customerConn  = SumUtils.getCustomerDBConnection(dbInfo);
    Statement updateStmt = null;
    try {
      updateStmt = customerConn.createStatement();
      String fastUpdateListSizeQuery = String.format(
        FAST_UPDATE_LIST_SIZE_QUERY,
        partitionId,
        callListId,
        recordsAdded);
      SumUtils.debug("fastUpdateCallListSize executeQuery begin: " + fastUpdateListSizeQuery);
      int out = updateStmt.executeUpdate(fastUpdateListSizeQuery);
      SumUtils.trace("fastUpdateCallListSize executeQuery end: " + out);
      SumUtils.info("Call list #%2$d (partition #%1$d) size is changed by %3$d", partitionId, callListId, recordsAdded);
    } catch (SQLException e) {
      SumUtils.error(
        "Can't update call list #%2$d size (partition #%1$d)",
        e, partitionId, callListId);
      return false;
    } finally {
      SqlUtil.close(updateStmt);
      SqlUtil.close(customerConn);
    }
    return true;
  }

  /**
   * NONE never calls. Otherwise a row qualifies when there is no call-now column or its own
   * call-now flag is true, and the filter decides. Example: IF_NEW_CRM with no column calls every
   * row whose CRM record was inserted. Any other filter value returns false.
   */
  private boolean shouldCall(FastRowImportResult rowResult, boolean callRecord) {
    if (info.task.getCallNowFilter() == SumAppClasses.CallNowFilter.NONE) return false;
    boolean callEveryRecord = info.task.getAuxEntity().getCallNowColumn() == null;
    if (callEveryRecord || callRecord) {
      switch (info.task.getCallNowFilter()) {
        case ALL:
          return true;

        case IF_NEW_CRM:
          return rowResult.crmInserted;

        case IF_WAS_IN_CRM_NEW_IN_LIST:
          return rowResult.listInserted;
      }
    }
    return false;
  }

  private boolean shouldResetDisp(FastRowImportResult rowResult) {
    // If it is import with "reset list dispositions" option turned on, campaign dispositions will be reset for
    // crm ids. It should be done only if there were no changes for record (no record were added, updated
    // or deleted). It is done so because all campaign dispositions for crm_id are already reset while the same record
    // was deleted and reject its disposition codes is not valid behavior.
    if (resetListDispWhenNoChange) {
      // Example: a row only updating CRM qualifies under this rule, while a newly inserted CRM
      // record does not.
      return !rowResult.listDeleted && !rowResult.crmDeleted && !rowResult.crmInserted;
    } else {
      // reset existing list dispositions only if the record was modified or inserted into the list
      return rowResult.listInserted || rowResult.crmUpdated;
    }
  }

  /**
   * Selects the CRM IDs to queue from the temp tables according to the call-now filter.
   * Placeholders: %1 tableId, %2 launchId, %3 first-only clause, %4 call-now clause. Example:
   * IF_NEW_CRM with a call-now column selects new records whose call_now is truthy.
   */
  private String prepareCallNumbersQuery(Long callListId) {
    SumAppClasses.CallNowFilter callNowFilter = info.task.getCallNowFilter();
    if (callNowFilter == SumAppClasses.CallNowFilter.NONE) {
      SumUtils.debug("CallNow is disabled.");
      return null;
    }
    boolean callEveryRecord = (info.task.getAuxEntity().getCallNowColumn() == null);
    SumUtils.debug("Preparing to call %snumbers for list #%d of partition #%d using filter %s",
      (callEveryRecord ? "'every' " : ""), callListId, partitionId, callNowFilter);
    String crmFkTableQuery;

    switch (callNowFilter) {
      case ALL:
        crmFkTableQuery = String.format(UNION_FORMAT, CALLNOW_NEW_CRM_IDS, CALLNOW_EXISTING_CRM_IDS);
        break;

      case IF_NEW_CRM:
        crmFkTableQuery = CALLNOW_NEW_CRM_IDS;
        break;

      case IF_WAS_IN_CRM_NEW_IN_LIST:
        crmFkTableQuery = String.format(UNION_FORMAT, CALLNOW_NEW_CRM_IDS, CALLNOW_EXISTING_NOT_IN_LIST_CRM_IDS);
        break;

      default:
        return null;
    }
    // First-only is taken when either the CRM update mode or the list add mode is FIRST_ONLY,
    // limiting existing records to rows flagged first_record_flag=1.
    boolean firstOnly = CrmUpdMode.FIRST_ONLY.equals(info.task.getCrmUpdMode())
      || ListAddMode.FIRST_ONLY.equals(info.task.getListAddMode());
    crmFkTableQuery = String.format(
      crmFkTableQuery,
      tableId,
      launchId,
      firstOnly ? CALLNOW_FLAG_FIRSTONLY_CLAUSE : CALLNOW_FLAG_FIRSTONLY_CLAUSE_ALL,
      callEveryRecord ? CALLNOW_FLAG_WHERE_CLAUSE_ALL : CALLNOW_FLAG_WHERE_CLAUSE);
    return crmFkTableQuery;
  }

  /**
   * Counts the rows the call-now selection returns; SQL errors and an empty result both give 0.
   */
  private int calcCallNumbersCount(String crmFkTableQuery) {
    ResultSet rs = null;
    Connection customerConn = SumUtils.getCustomerDBConnection(dbInfo);
    try {
      String query = String.format(
        "SELECT count(crm_fk) FROM (%1$s) as crmFkT",
        crmFkTableQuery);
      rs = SumUtils.executeSelectSQL(customerConn, query, "CallNow count callNowQueued");
      if (!rs.next()) return 0;
      return rs.getInt(1);
    } catch (SQLException e) {
      SumUtils.error("Unable to prepare CallNow queries", e);
      return 0;
    } finally {
      SumUtils.closeRS(rs);
      SqlUtil.close(customerConn);
    }
  }

  // TODO: we should make this function streamlined based on call limits.
  // So that SQL only produces first N records. Can help with big import.
  private void callNumbers(String crmFkTableQuery, Long callListId) {
    ResultSet rs = null;
    Connection customerConn  = SumUtils.getCustomerDBConnection(dbInfo);
    try {
      Collection<Long> campaignIds = new ArrayList<>();
      String query = String.format(GET_LIST_CAMPAIGNS, callListId);
      rs = SumUtils.executeSelectSQL(customerConn, query, "CallNow getCampaignsForList");
      while (rs.next()) campaignIds.add(rs.getLong("id"));
      SumUtils.closeRS(rs);
      rs = null;

      if (campaignIds.isEmpty()) {
        SumUtils.info("No campaign ids for list #%d found. Exiting", callListId);
        return;
      }
      String updateCampaignStateQueryFmt = String.format(CALLNOW_UPDATE_CAMPAIGN_STATE, crmFkTableQuery);
      Map<Long, Integer> results = new HashMap<>(campaignIds.size());
      for (Long campaignId : campaignIds) {
        SumUtils.debug("Going to update campaign state for campaign #%d", campaignId);
        query = String.format(updateCampaignStateQueryFmt, partitionId, campaignId);
        Integer result = SumUtils.executeUpdateSQL(customerConn, query, "CallNow updateCampaignState(" + campaignId + ")");
        results.put(campaignId, result);
      }
      SumUtils.info("State update for %d campaign(s) completed. Results are: %s", campaignIds.size(), results);
    } catch (SQLException e) {
      SumUtils.error("Unable to execute CallNow queries", e);
    } finally {
      SumUtils.closeRS(rs);
      SqlUtil.close(customerConn);
    }
  }

  // resets campaign dispositions of the given CRM records in each of the given campaigns
  private Map<Long, Integer> resetListDispositions(String crmFks, Collection<Long> campaignIds) {
    Map<Long, Integer> results = new HashMap<>(campaignIds.size());
    if (campaignIds.isEmpty()) {
      SumUtils.info("No campaign ids are specified. Exiting");
      return results;
    }
    ResultSet rs = null;
    Connection customerConn  = SumUtils.getCustomerDBConnection(dbInfo);
    try {
      boolean zeroFinalState = SumProperties.importResetListDispZeroFinalState.get();
      boolean incrementResetCounter = SumProperties.importResetListDispIncrementResetCounter.get();
      LastResetTimeUpdateMode lrtuMode = SumProperties.importResetListDispLastResetTypeUpdateMode.get();
      String resetCampaingDispQueryFmt = constructResetDispositionsQueryFmt(
        zeroFinalState, incrementResetCounter, lrtuMode);
      for (Long campaignId : campaignIds) {
        SumUtils.debug("Going to update campaign state for campaign #%d", campaignId);
        String query = String.format(resetCampaingDispQueryFmt, campaignId, crmFks);
        Integer result = SumUtils.executeUpdateSQL(customerConn, query, "resetListDisp(" + campaignId + ")");
        results.put(campaignId, result);
      }
      SumUtils.info("Reset list dispositions for %d campaign(s) completed. Results are: %s", campaignIds.size(), results);

    } catch (SQLException e) {
      SumUtils.error("Unable to execute ResetListDisp queries", e);
    } finally {
      SumUtils.closeRS(rs);
      SqlUtil.close(customerConn);
    }
    return results;
  }

  /**
   * Filled only by executeJava; each successful pass adds one entry to at most one of the three
   * collections.
   */
  public static class ResultIds {
    public final Collection<CrmRecordUpdate> added = new ArrayList<>();
    public final Collection<CrmRecordUpdate> updated = new ArrayList<>();
    public final Collection<CrmRecordUpdate> deleted = new ArrayList<>();
  }

  /**
   * Lists the CRM field types of mapped non-number columns, in column order. Imports by CRM ID and
   * DNC imports return an empty list, the latter even though parseMapping gives its number column
   * a CRM field name.
   */
  public List<Integer> getUsedCrmTypes() {
    SumUtils.debug("getUsedCrmTypes() for task %1$s", info.schedule.debugName());
    if (info.importById) {
      SumUtils.debug("Task %1$s does not use any CRM type because it import data by CRM IDs", info.schedule.debugName());
      return new ArrayList<>();
    }
    if (info.task.getType() == SumImportType.DNC) {
      SumUtils.debug("Task %1$s does not use any CRM type because it imports DNC numbers", info.schedule.debugName());
      return new ArrayList<>();
    }
    ArrayList<Integer> result = new ArrayList<>(columns.size());
    for (SumImportUtils.ColumnInfo columnInfo : columns) {
      if (!columnInfo.isNumberField && columnInfo.crmFieldName != null) {
        result.add(columnInfo.crmFieldType);
      }
    }
    SumUtils.debug("Used CRM types for task %1$s are %2$s", info.schedule.debugName(), result);
    return result;
  }

  /**
   * Throws IllegalArgumentException instead of returning null, so parseMapping fails in the
   * constructor on a task without mapping.
   */
  private SumAppClasses.SumMapping getTaskMapping() {
    SumAppClasses.SumMapping mapping = info.task.getAuxEntity();
    if (mapping == null)
        throw new IllegalArgumentException(String.format("Task %1$s mapping is null", info.schedule.debugName()));
    return mapping;
  }

  private ArrayList<SumAppClasses.SumMappingField> getTaskFieldsList(SumAppClasses.SumMapping mapping) {
    ArrayList<SumAppClasses.SumMappingField> fieldsList = mapping.getFieldsList();
    if (fieldsList == null) {
      throw new IllegalArgumentException(String.format("Fields list of task %1$s mapping is null", info.schedule.debugName()));
    }
    return fieldsList;

  }

  /**
   * Column order is fixed: launch_id, id, then mapped columns (skipped for DNC) or crm_fk for ID
   * imports, then type-specific columns, then call_now, call_time, upload_error_flag and
   * duplicate_flag. The constructor and loadIdData rely on launch_id at 0 and id at 1.
   */
  private ArrayList<SumImportUtils.ColumnInfo> parseMapping(List<SumImportUtils.DbMapEntry> dbMapping) {
    SumUtils.debug("parseMapping() for task %1$s", info.schedule.debugName());
    SumAppClasses.SumMapping mapping = getTaskMapping();
    ArrayList<SumImportUtils.ColumnInfo> result = new ArrayList<>();

    SumImportUtils.ColumnInfo colInfo = new SumImportUtils.ColumnInfo();
    colInfo.dbColumnName = "launch_id";
    colInfo.dbColumnType = "bigint not null";
    colInfo.dbDefault = String.valueOf(launchId);
    result.add(colInfo);

    colInfo = new SumImportUtils.ColumnInfo();
    colInfo.dbColumnName = "id";
    colInfo.dbColumnType = "bigint not null";
    colInfo.dbDefault = "NULL";
    result.add(colInfo);
 
    if (!info.importById) {
      if (info.task.getType() != SumImportType.DNC) {
        SumImportUtils.getMappingInfo(dbMapping, getTaskFieldsList(mapping), result);
      }
    } else {
      colInfo = new SumImportUtils.ColumnInfo();
      colInfo.isCustomKey = true;
      colInfo.crmFieldName = "";
      colInfo.dbColumnName = "crm_fk";
      colInfo.dbColumnType = "bigint not null";
      colInfo.dbDefault = "NULL";
      result.add(colInfo);
    }

    switch (info.task.getType()) {
      case CRM:
      case CALL_LIST:
        break;
      case DISPOSITIONS:
        colInfo = new SumImportUtils.ColumnInfo();
        colInfo.dbColumnName = "disposition_name";
        colInfo.dbColumnType = "varchar(250) not null";
        // The user disposition name is escaped and quoted because dbDefault is stored as SQL text.
        if (mapping.getUseUserDisp()) {
          colInfo.dbDefault = "'" + SqlUtil.escapeSQL(mapping.getUserDispName()) + "'";
        } else {
          colInfo.dbDefault = "''";
        }
        result.add(colInfo);

        colInfo = new SumImportUtils.ColumnInfo();
        colInfo.dbColumnName = "pd_disposition_fk";
        colInfo.dbColumnType = "bigint null";
        colInfo.dbDefault = "NULL";
        result.add(colInfo);
        break;
      case DNC:
        colInfo = new SumImportUtils.ColumnInfo();
        colInfo.isCustomKey = true;
        colInfo.crmFieldName = "number1";
        colInfo.dbColumnName = "number";
        colInfo.dbColumnType = "varchar(64) binary not null";
        colInfo.dbDefault = "''";
        result.add(colInfo);
        break;
      default:
        throw ExceptionUtils.unknownEnumValue(info.task.getType());
    }
    // CallNOW field
    colInfo = new SumImportUtils.ColumnInfo();
    colInfo.dbColumnName = "call_now";
    colInfo.dbColumnType = "varchar(5) not null";
    colInfo.dbDefault = "''";
    result.add(colInfo);

    // CallTIME field
    colInfo = new SumImportUtils.ColumnInfo();
    colInfo.dbColumnName = "call_time";
    colInfo.dbColumnType = "bigint not null default -1";
    colInfo.dbDefault = "-1";
    result.add(colInfo);

    // Error status, duplicate status
    colInfo = new SumImportUtils.ColumnInfo();
    colInfo.dbColumnName = "upload_error_flag";
    colInfo.dbColumnType = "tinyint not null default 0";
    colInfo.dbDefault = "0";
    result.add(colInfo);

    colInfo = new SumImportUtils.ColumnInfo();
    colInfo.dbColumnName = "duplicate_flag";
    colInfo.dbColumnType = "tinyint null";
    colInfo.dbDefault = "NULL";
    result.add(colInfo);

    SumUtils.debug("Parsed mapping for task %1$s is %2$s", info.schedule.debugName(), result);
    return result;
  }

  /**
   * hasErrors is set by last-record, duplicate and unknown-disposition findings; hasWarnings by
   * rows with database-generated warnings.
   */
  private static class StatisticResult {
    boolean hasErrors = false, hasWarnings = false;
  }

  /**
   * Fills res from the temp and results tables and returns which kinds of trouble were found, or
   * null when a query failed. areNecessaryStatsCollected becomes true only after the basic change
   * counts and total are read; duplicates, warnings and unknown dispositions need
   * collectFullStatistics.
   */
  private StatisticResult collectStatistic(ImportResult res, boolean collectFullStatistics) {
    ArrayList<String> keys = new ArrayList<>();

    ArrayList<String> keyNames = new ArrayList<>();
    for (SumImportUtils.ColumnInfo colInfo : columns) {
      if (colInfo.isCustomKey) {
        keys.add(colInfo.dbColumnName);
        keyNames.add(colInfo.crmFieldName);
      }
    }
    String keyList;
    if (!keys.isEmpty()) {
      // Each key column is rendered as t.`name` and joined with commas; with no keys the literal 0
      // keeps the selects valid.
      keyList = SumUtils.listStrings("t.`%1$s`", keys, ", ", null);
    } else {
      SumUtils.warn("columns key is empty");
      keyList = "0";
    }

    long limit = SumProperties.statisticRecordsLimit.get();

    Connection customerConn  = SumUtils.getCustomerDBConnection(dbInfo);
    ResultSet rs = null;
    StatisticResult statisticResult = new StatisticResult();
    FieldAppender statResults  = new FieldAppender(", ", ": ", "", "");
    res.areNecessaryStatsCollected = false;
    try {
      if (SumProperties.debugEmulateImportFailureOnCollectStats.get()) {
        if (SumProperties.debugEmulateImportFailureAfter.get() >= 0) {
          if (info.batchImportedLinesCount >= SumProperties.debugEmulateImportFailureAfter.get()) {
            throw new SQLException("Debug collectStatistic failure emulation");
          }
        }
      }
      res.setKeyNames(keyNames);
      if (info.loadResult.available) {
        statResults.append("initial lines", info.loadResult.linesCount);
        statResults.append("success lines", info.loadResult.successCount);
        statResults.append("unparsed lines", info.loadResult.errorsCount);
        if (info.loadResult.trimCount > 0)
          statResults.append("trimmed lines", info.loadResult.trimCount);

        res.parseErrorsCount = info.loadResult.errorsCount;
        res.parseErrors.addAll(info.loadResult.errors);
      }

      String query;
      // Only a failed import looks up the last processed record, which overwrites the record
      // number executeDb set and marks hasErrors.
      if (res.state == ImportResult.ImportState.ERROR) {
        query = String.format(STAT_LAST_IMPORTED_RECORD_INFO,
          tableId, launchId, keyList);

        rs = SumUtils.executeSelectSQL(customerConn, query, "collectStatistic STAT_LAST_IMPORTED_RECORD_INFO");
        if (rs.next()) {
          statisticResult.hasErrors = true;
          res.lastSuccessfullRecordNumber = rs.getInt("id");
          List<String> keyData = new ArrayList<>(keys.size());
          for (String keyName : keys) {
            keyData.add(rs.getString(keyName));
          }
          res.setLastSuccessfullRecordKey(keyData);
        }
        SumUtils.closeRS(rs);
      }

      // Call list imports read the CRM change totals here and the list totals in the next switch.
      switch (res.objectType) {
        case CRM:
        case CALL_LIST:
          query = String.format(STAT_CRM_CHANGES,
            tableId, launchId);
          rs = SumUtils.executeSelectSQL(customerConn, query, "collectStatistic STAT_CRM_CHANGES");
          if (rs.next()) {
            res.numCrmDeletes = rs.getInt("deleted_count");
            res.numCrmInserts = rs.getInt("inserted_count");
            res.numCrmUpdates = rs.getInt("updated_count");
            SumUtils.info("CRM changes: %1$d inserted, %2$d updated, %3$d deleted", res.numCrmInserts, res.numCrmUpdates, res.numCrmDeletes);
          }
          SumUtils.closeRS(rs);
          break;

        case DISPOSITIONS:
          break;

        default:
      }

      switch (res.objectType) {
        case CALL_LIST:
          query = String.format(STAT_LIST_CHANGES,
            tableId, launchId);
          rs = SumUtils.executeSelectSQL(customerConn, query, "collectStatistic STAT_LIST_CHANGES");
          if (rs.next()) {
            res.numDeletes = rs.getInt("deleted_count");
            res.numInserts = rs.getInt("inserted_count");
            // NOTE only (inserted_count, deleted_count)
            res.numUpdates = 0;
            SumUtils.info("Call list changes: %1$d inserted, %2$d updated, %3$d deleted", res.numInserts, res.numUpdates, res.numDeletes);
          }
          SumUtils.closeRS(rs);
          break;

        case DISPOSITIONS:
          query = String.format(STAT_DISP_CHANGES,
            tableId, launchId);
          rs = SumUtils.executeSelectSQL(customerConn, query, "collectStatistic STAT_DISP_CHANGES");
          if (rs.next()) {
            // NOTE only updated_count
            res.numDeletes = 0;
            res.numInserts = 0;
            res.numUpdates = rs.getInt("updated_count");
            SumUtils.info("Dispositions changes: %1$d inserted, %2$d updated, %3$d deleted", res.numInserts, res.numUpdates, res.numDeletes);
          }
          SumUtils.closeRS(rs);
          break;

        case DNC:
          query = String.format(STAT_DNC_CHANGES,
            tableId);
          rs = SumUtils.executeSelectSQL(customerConn, query, "collectStatistic STAT_DNC_CHANGES");
          if (rs.next()) {
            res.numInserts = rs.getInt("inserted_count");
            res.numDeletes = rs.getInt("deleted_count");
            res.numUpdates = 0;
            SumUtils.info("DNC changes: %1$d inserted, %2$d deleted", res.numInserts, res.numDeletes);
          }
          SumUtils.closeRS(rs);
          break;

        default:
      }
      // The total is the CRM ID count for ID imports, otherwise the successfully parsed line
      // count.
      if (info.crmIds != null) {
        res.totalRecords = info.crmIds.size();
      } else if (info.loadResult.available) {
        res.totalRecords = info.loadResult.successCount;
      } else {
        SumUtils.error("No information regarding total records count");
      }
      statResults.append("source records", res.totalRecords);

      res.areNecessaryStatsCollected = true;

      if (collectFullStatistics) {
        query = String.format(STAT_SOURCE_DUPES,
          tableId, launchId, keyList, limit);
        rs = SumUtils.executeSelectSQL(customerConn, query, "collectStatistic STAT_SOURCE_DUPES");
        while (rs.next()) {
          statisticResult.hasErrors = true;
          int dupesCount = rs.getInt("duplicates_count") + 1;
          List<String> keyData = new ArrayList<>(keys.size());
          for (String keyName : keys) {
            keyData.add(rs.getString(keyName));
          }
          res.duplicateRows.add(0, keyData, RowTroubleKind.ERR_DUPLICATE, dupesCount);
        }
        SumUtils.closeRS(rs);
        // Key groups come from the found-rows count of the select above, and lines are the groups
        // plus the flagged rows. Example: 4 groups and 10 flagged rows give 4/14.
        res.duplicateKeysCount = SumImportUtils.queryRowsCount(customerConn);
        query = String.format(STAT_SOURCE_DUPES_COUNT,
          tableId, launchId);
        res.duplicateLinesCount = res.duplicateKeysCount + SumImportUtils.queryTotalCount(customerConn, query);
        if (res.duplicateLinesCount > 0) {
          statResults.append("duplicates", res.duplicateKeysCount + "/" + res.duplicateLinesCount);
        }
        res.warningNames.putAll(SumImportUtils.dbWarningNames());
        FieldAppender warnFA = new FieldAppender(", ", "->", "[", "]");
        // Only database-generated kinds are queried; each gets its count in warnedLinesCount, zero
        // included.
        for (RowTroubleKind kind : RowTroubleKind.values()) {
          if (kind.isDbGenerated()) {
            int warnedLinesCount;
            query = String.format(STAT_MODE_WARNING,
              tableId, launchId, keyList, limit, kind.id);
            rs = SumUtils.executeSelectSQL(customerConn, query, "collectStatistic STAT_MODE_WARNING[" + kind.id + "]");
            while (rs.next()) {
              statisticResult.hasWarnings = true;
              int lineNumber = rs.getInt("id");
              List<String> keyData = new ArrayList<>(keys.size());
              for (String keyName : keys) {
                keyData.add(rs.getString(keyName));
              }
              res.warnedRows.add(lineNumber, keyData, kind);
            }
            SumUtils.closeRS(rs);
            warnedLinesCount = SumImportUtils.queryRowsCount(customerConn);
            res.warnedLinesCount.put(kind, warnedLinesCount);
            if (warnedLinesCount > 0) {
              warnFA.append(kind.id, warnedLinesCount);
            }
          }
        }
        if (!warnFA.isEmpty()) {
          statResults.append("warnings", warnFA.toString());
        }
        if (res.objectType == SumImportType.DISPOSITIONS) {
          query = String.format(STAT_UNKNOWN_DISP_NAMES,
            tableId, launchId, null, limit);
          rs = SumUtils.executeSelectSQL(customerConn, query, "collectStatistic STAT_UNKNOWN_DISP_NAMES");

          while (rs.next()) {
            statisticResult.hasErrors = true;
            int matchCount = rs.getInt("match_count");
            String dispName = rs.getString("disposition_name");
            // accumulate counts of rows with the same disposition name
            Integer oldCount = res.invalidDispNames.get(dispName);
            // Counts for the same name are added to any count already stored in res.
            res.invalidDispNames.put(dispName, matchCount + (oldCount == null ? 0 : oldCount));
          }
          SumUtils.closeRS(rs);
          res.invalidDispNamesDistinctCount = SumImportUtils.queryRowsCount(customerConn);
          query = String.format(STAT_UNKNOWN_DISP_NAMES_COUNT,
            tableId, launchId);
          res.invalidDispNamesCount = SumImportUtils.queryTotalCount(customerConn, query);
          if (res.invalidDispNamesCount > 0) {
            statResults.append("unknown dispositions", res.invalidDispNamesDistinctCount + "/" + res.invalidDispNamesCount);
          }
        }

      }
 
      // The summary is logged at WARN with errors, INFO with only warnings, and DEBUG otherwise.
      Level level;
      if (statisticResult.hasErrors) level = Level.WARN;
      else if (statisticResult.hasWarnings) level = Level.INFO;
      else level = Level.DEBUG;
      
      if (!statisticResult.hasErrors) statResults.appendValue("no errors");
      if (!statisticResult.hasWarnings) statResults.appendValue("no warnings");

      SumUtils.log(level, "collectStatistic results for upload_tmp_%1$s and launch %2$s: %3$s",
        tableId, launchId, statResults.toString());
      return statisticResult;
    } catch (SQLException | RuntimeException e) {
      SumUtils.error("Unable to collect import statistic for %s from tables %s",
        e, info.getObjectName(true), tableId
      );
      if (!statResults.isEmpty()) {
        SumUtils.info("PARTIAL collectStatistic results for upload_tmp_%1$s and launch %2$s: %3$s",
          tableId, launchId, statResults.toString());
      }
    } finally {
      SumUtils.closeRS(rs);
      SqlUtil.close(customerConn);
    }
    return null;
  }

  // IGNORE leaves last_reset_time as is
  private static String getLastResetTimeUpdateModeStmt(LastResetTimeUpdateMode mode) {
    switch (mode) {
      case IGNORE:
        return "nst.last_reset_time";
      case NULL:
        return "NULL";
      case ZERO:
        return "0";
      case MINUS1:
        return "-1";
      default:
        return "unix_timestamp()";
    }
  }

  /**
   * Template with %1 the campaign id and %2 the CRM ID list. With zeroFinalState every state
   * becomes 0; otherwise the disposition join decides whether a final state is kept. The reset
   * counter, when enabled, stops at 127: 126 becomes 127 and 127 stays.
   */
  private static String constructResetDispositionsQueryFmt(
    boolean zeroFinalState,
    boolean incrementResetCounter,
    SumPropertiesClasses.LastResetTimeUpdateMode lrtuMode
  ) {
    return
      " UPDATE pd_campaign_%1$s_state cst"
      + " INNER JOIN pd_campaign_%1$s_number_state nst ON cst.crm_fk = nst.crm_fk"
        + (zeroFinalState ? "" : " INNER JOIN pd_disposition d ON nst.last_disposition = d.id")
      + " SET "
      + " cst.state = " + (zeroFinalState ? "0," : "IF(state = 8, if (d.flags & 9961472 > 0, 0, state), 0),") // 8 is State.FINAL
      + "  cst.consideration_time = 0,"
      + "  cst.active_number_index = -1,"
      + "  cst.state_change_time = 0,"
      + "  cst.redial_attempt = 0,"
      + (incrementResetCounter ? "  nst.reset_counter = IF (reset_counter = 127, reset_counter, reset_counter + 1)," : "")
      + "  nst.last_reset_time = " + getLastResetTimeUpdateModeStmt(lrtuMode) + ","
      + "  nst.last_disposition = NULL,"
      + "  nst.last_disposition_time = NULL,"
      + "  nst.next_dial_time = 0,"
      + "  nst.dial_attempt = 0 WHERE"
      + "  cst.crm_fk IN ( %2$s )";
  }
}
