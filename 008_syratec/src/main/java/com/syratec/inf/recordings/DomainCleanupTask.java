package com.syratec.inf.recordings;

import com.syratec.cc.interfaces.FileTransferCredentialsLocalHome;
import com.syratec.cc.interfaces.MultiChannelAttachment;
import com.syratec.cc.interfaces.RecordingValue;
import com.syratec.cc.interfaces.VoicemailValue;
import com.syratec.cc.rec.RecordingField;
import com.syratec.cc.vm.common.Selector;
import com.syratec.cc.vm.common.VoicemailField;
import com.syratec.datamodel.FileRequestTable;
import com.syratec.datamodel.RecordingReplicationQueue;
import com.syratec.datamodel.RecordingTable;
import com.syratec.datamodel.Transaction;
import com.syratec.datamodel.TransactionUtils;
import com.syratec.datamodel.VoicemailTable;
import com.syratec.datamodel.impl.FileExportQueueTableImpl;
import com.syratec.datamodel.impl.MultiChannelAttachmentsTableImpl;
import com.syratec.db.DatabaseException;
import com.syratec.db.replication.ReplicationException;
import com.syratec.db.replication.ReplicationWaitress;
import com.syratec.filerepl.DomainNASUtil;
import com.syratec.filerepl.FileUpdatesRegistry;
import com.syratec.filerepl.ReplicableFileType;
import com.syratec.filerepl.jmx.FileReplicationService;
import com.syratec.inf.DBInfo;
import com.syratec.inf.ejb.LocalHomes;
import com.syratec.inf.fileTransfer.common.FTNotification;
import com.syratec.inf.fileTransfer.common.FilesExchangeService;
import com.syratec.inf.fileTransfer.core.FTDataPart;
import com.syratec.inf.fileTransfer.database.requestQueue.FileRequestValue;
import com.syratec.inf.interfaces.DomainLocal;
import com.syratec.inf.interfaces.DomainLocalHome;
import com.syratec.inf.interfaces.NASLocal;
import com.syratec.inf.interfaces.PropUtil;
import com.syratec.inf.utils.DomainNasUtil;
import com.syratec.service.VccServiceException;
import com.syratec.service.VccServiceUtils;
import com.syratec.storage.impl.FileStorageService;
import com.syratec.storage.interfaces.MultiChannelAttachmentsReplicationValue;
import com.syratec.storage.interfaces.NasConnection;
import com.syratec.storage.interfaces.NasInterface;
import com.syratec.util.CustomerLocalHomes;
import com.syratec.util.FileUtils;
import com.syratec.util.Pair;
import com.google.common.collect.ImmutableList;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.Callable;

import javax.ejb.FinderException;
import javax.ejb.RemoveException;
import javax.naming.NamingException;

import org.jboss.logging.Logger;

/**
 * Cleans up the recordings belonging to one domain:
 *
 * <ul>
 *   <li> removes expired records from the Recording, Voicemail and MultiChannel_Attachments tables
 *   <li> removes the related files from local and remote NASes
 *   <li> clears "File not found" errors on recordings
 *   <li> cleans up the file request table and the file export queue
 * </ul>
 */
public class DomainCleanupTask implements Callable<Boolean> {

  private static final Logger logger = Logger.getLogger(DomainCleanupTask.class);

  /**
   * Page size for every fetch in the removal passes and in fileRequestTableCleanup. A smaller
   * value means more database round trips, and a larger one means more rows held in memory per
   * page.
   */
  private static final int CHUNK_SIZE = 100;
  /**
   * Turns per-NAS retention days into cutoff timestamps and sets the interval width in
   * fixDE33425Inconsistency. For example, a 30-day retention gives a cutoff of now minus
   * 2,592,000,000 ms.
   */
  private static final long MILLIS_IN_A_DAY = 24L * 60L * 60L * 1000L;
  /**
   * Used only for log output and toString. A new SimpleDateFormat is built at each use because
   * that class is not thread-safe.
   */
  private static final String SIMPLE_DATE_FORMAT = "MM/dd/yyyy";

  /**
   * Read once at class load through Boolean.getBoolean, so it is true only if the system property
   * equals "true" (case-insensitive) before the class loads. Changing the property later has no
   * effect. When true, deleteFileFromFtpHost removes a recording row only if the row also has no
   * local NASes.
   */
  public static final String DO_NOT_DEL_ALONG_WITH_NASES_PROPERTY = "com.syratec.inf.recordings.DomainCleanupTask.doNotDelAlongWithNases";
  private static final boolean doNotDelAlongWithNases = Boolean.getBoolean(DO_NOT_DEL_ALONG_WITH_NASES_PROPERTY);

  /**
   * Written only by setDBInfo and read only by getDBInfo. getDbInfo returns the recording table's
   * DBInfo instead.
   */
  private DBInfo dbInfo = null;
  private final long domainId;
  /**
   * Milliseconds to wait between items in the removal passes, which throttles the load on storage
   * and database. Zero or a negative value disables waiting, because sleep ignores non-positive
   * values.
   */
  private long pause = 0L;
  /**
   * Creation-time cutoffs in epoch milliseconds. threshold selects live rows and trashThreshold
   * selects rows already marked deleted. A negative value makes the matching pass return (0, 0) at
   * once.
   */
  private final long threshold;      // timestamp
  private final long trashThreshold; // timestamp
  private final RecordingTable recordingTable;
  private VoicemailTable voicemailTable;
  private final FileUpdatesRegistry fileUpdatesRegistry;
  private final RecordingReplicationQueue recordingReplicationQueue;
  /**
   * Shared by the synchronized blocks in getNasDatacenterId and setNasDatacenterId, which lock on
   * the map itself. Only datacenter ids that were found are stored.
   */
  private HashMap<Long/*nasId*/, Long/*datacenterId*/> nasDatacenters = new HashMap<Long, Long>();
  /**
   * Stays null until the first call to getNasRetentionThresholds. After that it is fixed for the
   * life of the task, so all per-NAS cutoffs are relative to the time of that first call.
   */
  private HashMap<Long/*nasId*/, Long/*timestamp*/> nasRetentionThresholds = null;
  private MultiChannelAttachmentsTableImpl attachmentsTable = null;
  private long attachmentsThreshold;
  private long attachmentsTrashThreshold;
  private final FileExportQueueTableImpl fileExportQueueTableImpl;
  private FileRequestTable fileRequestTable = null;
  private FileStorageService fileStorageService = null;
  private Long partitionId = null;
  /**
   * These two lists are filled together by initReportNases, or preset through their setters.
   */
  private ArrayList<Long> localReportNasIds = null;
  private ArrayList<Long> remoteReportNasIds = null;
  private final DomainLocalHome domainHome;

  /**
   * Uses the domain home from LocalHomes.getDomainHome(false). Voicemail, attachment and file
   * request tables are attached later through setters, and their passes are skipped while those
   * tables are null.
   */
  public DomainCleanupTask(long domainId,
          long threshold,
          long trashThreshold,
          RecordingTable recordingTable,
          FileReplicationService fileReplicationService,
          RecordingReplicationQueue recordingReplicationQueue,
          FileExportQueueTableImpl fileExportQueueTableImpl) {
    this(domainId, threshold, trashThreshold, recordingTable, fileReplicationService,
            recordingReplicationQueue, fileExportQueueTableImpl, LocalHomes.getDomainHome(false));
  }

  /**
   * Throws NullPointerException, naming the argument, when recordingTable, fileReplicationService
   * or fileExportQueueTableImpl is null. The replication session for this domain is fetched once
   * here and kept as fileUpdatesRegistry, which is later notified of deletions on primary NASes.
   */
  DomainCleanupTask(long domainId,
          long threshold,
          long trashThreshold,
          RecordingTable recordingTable,
          FileReplicationService fileReplicationService,
          RecordingReplicationQueue recordingReplicationQueue,
          FileExportQueueTableImpl fileExportQueueTableImpl,
          DomainLocalHome domainHome) {
    if (recordingTable == null) {
      throw new NullPointerException("recordingTable");
    }
    if (fileReplicationService == null) {
      throw new NullPointerException("fileReplicationService");
    }
    if (fileExportQueueTableImpl == null) {
      throw new NullPointerException("fileExportQueueTableImpl");
    }
    this.domainId = domainId;
    this.threshold = threshold;
    this.trashThreshold = trashThreshold;
    this.recordingTable = recordingTable;
    this.fileUpdatesRegistry = fileReplicationService.getReplicationSession(domainId);
    this.recordingReplicationQueue = recordingReplicationQueue;
    this.fileExportQueueTableImpl = fileExportQueueTableImpl;
    this.domainHome = domainHome;
  }

  /**
   * Reads the DBInfo from the recording table, not from the dbInfo field.
   */
  public DBInfo getDbInfo() {
    return recordingTable.getDBInfo();
  }

  /**
   * Returns true when the sum of removed records, removed files (including queued delete tasks),
   * cleared file-not-found marks, and the voicemail and attachment counts is positive. The per-NAS
   * counts are logged but left out of the result. For example, one recording whose row was kept
   * but whose file was deleted gives (0,1), so the method returns true.
   */
  @Override
  public Boolean call() throws DatabaseException, FinderException, NamingException, SQLException, InterruptedException {
    String voicemailInfo = "";
    int voicemailsRemovedCount = 0;
    if (voicemailTable != null) {
      Pair<Integer, Integer> trashVoicemailsRemoved = removeVoicemails(trashThreshold, true);
      Pair<Integer, Integer> voicemailsRemoved = removeVoicemails(threshold, false);
      voicemailInfo = ", voicemailsRemoved=" + voicemailsRemoved.first
              + "/" + voicemailsRemoved.second + ", trashVoicemailsRemoved="
              + trashVoicemailsRemoved.first + "/" + trashVoicemailsRemoved.second;
      voicemailsRemovedCount = trashVoicemailsRemoved.first + trashVoicemailsRemoved.second
              + voicemailsRemoved.first + voicemailsRemoved.second;
    }

    if (recordingReplicationQueue != null) {
        recordingReplicationQueue.cleanup();
    }

    // The property is in hours and defaults to FESettings.maxAgeForErrorQuery. Multiplying by
    // 3,600,000 gives milliseconds, so 24 becomes 86,400,000.
    long fnfClearingPeriodInMS =
            PropUtil.getSystemPropertyLong("com.syratec.recording.period.fnfClearing", FilesExchangeService.FESettings.maxAgeForErrorQuery)
                    * 60 * 60 * 1000L;

    // The trash pass runs before the live pass. Rows that the live pass can only mark deleted are
    // therefore left for the trash pass of a later run.
    Pair<Integer, Integer> trashCallRecordingsRemoved = removeCallRecordings(trashThreshold, true);
    Pair<Integer, Integer> callRecordingsRemoved = removeCallRecordings(threshold, false);
    // Runs after both cutoff passes. Only files are deleted or queued there and rows stay, so the
    // first element of nasRemoved is always 0.
    Pair<Integer, Integer> nasRemoved = removeCallRecordingsByNas();
    Integer recordingsClearedFNF = clearCallRecordingFNF(fnfClearingPeriodInMS);

    String attachmentsInfo = "";
    int attachmentsRemovedCount = 0;
    // Trash rows are processed before live rows, as with recordings. A live row whose files could
    // not all be removed becomes a trash row for later runs.
    if (attachmentsTable != null) {
      Pair<Integer, Integer> trashAttachmentsRemoved = removeAttachments(trashThreshold, true);
      // The second pass picks up live rows older than the threshold and marks them deleted
      // before their files are removed.
      Pair<Integer, Integer> attachmentsRemoved = removeAttachments(threshold, false);
      attachmentsInfo = ", attachmentsRemoved=" + attachmentsRemoved.first
              + "/" + attachmentsRemoved.second + ", trashAttachmentsRemoved="
              + trashAttachmentsRemoved.first + "/" + trashAttachmentsRemoved.second;
      attachmentsRemovedCount = attachmentsRemoved.first + attachmentsRemoved.second
              + trashAttachmentsRemoved.first + trashAttachmentsRemoved.second;
    }

    SimpleDateFormat format = new SimpleDateFormat(SIMPLE_DATE_FORMAT);
    logger.info("Domain cleanup completed: domainId=" + domainId
        + ", threshold=" + format.format(new Date(threshold))
        + ", trashThreshold=" + format.format(new Date(trashThreshold))
        + ", callRecordingsRemoved=" + callRecordingsRemoved.first + "/" + callRecordingsRemoved.second
        + ", trashCallRecordingsRemoved=" + trashCallRecordingsRemoved.first + "/" + trashCallRecordingsRemoved.second
        + ", recordingsClearedFileNotFound=" + recordingsClearedFNF
        + ", nasRecordingsRemoved=" + nasRemoved.first + "/" + nasRemoved.second
        + voicemailInfo + attachmentsInfo + ")");

    if(recordingsClearedFNF > 0){ // notify only if anything was cleared
      FTNotification.onDomainSettingsChanged(domainId, null, EnumSet.of(FTDataPart.Part.RowSetEveryCampaign));
    }
    return trashCallRecordingsRemoved.first + trashCallRecordingsRemoved.second
            + callRecordingsRemoved.first + callRecordingsRemoved.second
            + recordingsClearedFNF
            + voicemailsRemovedCount + attachmentsRemovedCount > 0;
  }

  /**
   * Sums the rows pending for both cutoffs in the recording table, the attachment table when one
   * is set, and each NAS retention cutoff. A first call here computes and caches the NAS retention
   * thresholds, and call() then reuses those same cutoffs.
   */
  public long countToDelete() throws DatabaseException, FinderException, NamingException, SQLException  {
    long n = 0;
    n += recordingTable.countToDelete(threshold, trashThreshold);
    if (attachmentsTable != null) {
      n += attachmentsTable.countToDelete(threshold, trashThreshold);
    }
    for (Map.Entry<Long/*nasId*/, Long/*timestamp*/> nasThreshold : getNasRetentionThresholds().entrySet()) {
      n += recordingTable.countToDeletePerNas(nasThreshold.getKey(), nasThreshold.getValue());
    }
    return n;
  }

  public long getDomainId() {
    return domainId;
  }

  /**
   * Dates are printed as MM/dd/yyyy in the default time zone. The attachment table is not included
   * in the output.
   */
  @Override
  public String toString() {
    SimpleDateFormat format = new SimpleDateFormat(SIMPLE_DATE_FORMAT);
    StringBuilder s = new StringBuilder("DomainCleanupTask(");
    s.append("domainId=").append(domainId).append(", ");
    s.append("dataSource=").append(recordingTable.getDBInfo().getDsName()).append(", ");
    s.append("recordingTable=").append(recordingTable.getTableName()).append(", ");
    s.append("voicemailTable=")
            .append(voicemailTable != null ? voicemailTable.getTableName() : "null")
            .append(", ");
    s.append("threshold=").append(format.format(new Date(threshold))).append(", ");
    s.append("trashThreshold=").append(format.format(new Date(trashThreshold))).append(")");
    return s.toString();
  }

  /**
   * Non-positive values return at once. removeCallRecordings relies on this when the time already
   * spent on the previous item exceeds the pause.
   */
  protected void sleep(long millis) throws InterruptedException {
    if (millis > 0L) {
      Thread.sleep(millis);
    }
  }

  /**
   * Returns the full file path on the NAS for the given relative path.
   *
   * @param nasIndex
   * @param relativePath
   */
  protected File getFullPath(Long nasIndex, String relativePath) {
    // Resolves a relative path against the given NAS through the shared NAS file utility.
    return FileUtils.getNasFileUtil().getFullPath(nasIndex, relativePath);
  }

  /**
   * Returns (records removed, files removed) for one attachment. If replication tasks are pending
   * and dropAgedErrorTasks is set, the attachment is left alone and (0, 0) is returned; otherwise
   * those tasks are deleted. The row is removed only when no new task had to be queued. For
   * example, two local files both deleted and no remote NAS gives (1,2). One undeletable local
   * file plus one remote NAS gives (0,0) with two tasks queued.
   */
  private Pair<Integer, Integer> removeAttachment(MultiChannelAttachment att)  throws DatabaseException {
    List<MultiChannelAttachmentsReplicationValue> repl = attachmentsTable.replicationSelectForAttachment(att.getId());
    if (!repl.isEmpty()) {
      if (FilesExchangeService.FESettings.dropAgedErrorTasks) {
        return Pair.make(0, 0); // try later
      }
      logger.debug("removeAttachments() drop replication tasks for attachment " + att.getId());
      for (MultiChannelAttachmentsReplicationValue r : repl) {
          attachmentsTable.replicationDelete(r.getId());
      }
    }

    int removedFileCount = 0;
    ArrayList<MultiChannelAttachmentsReplicationValue> values = new ArrayList<MultiChannelAttachmentsReplicationValue>();
    // A single timestamp is used for every task queued in this call.
    final long ts = System.currentTimeMillis();
    for (Long nasId : attachmentsTable.getLocalNases(att)) {
        File file = getFullPath(nasId, att.getFile());
        // File.delete returns false for a missing file. The exists check treats a missing file as
        // gone, so the NAS is still detached from the attachment.
        if (file.delete() || !file.exists()) { // no file == deleted
          attachmentsTable.removeFromNas(att, nasId);
          ++removedFileCount;
        } else {
          MultiChannelAttachmentsReplicationValue v = new MultiChannelAttachmentsReplicationValue();
          v.setAttachmentId(att.getId());
          v.setDstNasId(nasId);
          v.setQueuedTs(ts);
          v.setOperationType(2); // delete
          values.add(attachmentsTable.replicationInsert(v));
        }
    }
    // Remote NASes are never deleted from directly here. Each one always gets a queued delete
    // task, so any remote NAS keeps the row.
    for (Long nasId : attachmentsTable.getRemoteNases(att)) {
      MultiChannelAttachmentsReplicationValue v = new MultiChannelAttachmentsReplicationValue();
      v.setAttachmentId(att.getId());
      v.setDstNasId(nasId);
      v.setQueuedTs(ts);
      v.setOperationType(2); // delete
      values.add(attachmentsTable.replicationInsert(v));
    }

    if (values.isEmpty()) {
      attachmentsTable.remove(att);
      return Pair.make(1, removedFileCount);
    }

    return Pair.make(0, removedFileCount);
  }

  /**
   * Pages by id with startId set to the largest id seen, so no row is fetched twice, and stops on
   * an empty page. In the live pass each row is marked deleted before its files are handled. A row
   * that keeps queued tasks therefore moves into the trash set and is retried by later trash
   * passes. A negative cutoff returns (0, 0).
   */
  protected Pair<Integer, Integer> removeAttachments(long cutoff, boolean deletedMark)
          throws DatabaseException, InterruptedException {
    if (cutoff < 0L) {
      return Pair.make(0, 0);
    }
    int removedRecordCount = 0;
    int removedFileCount = 0;
    long startId = 0L;
    boolean isEmpty;
    do {
      // The WHERE text is built from numeric values only. The deletedMark choice selects rows with
      // deleted > 0, or rows whose deleted is null or 0.
      List<MultiChannelAttachment> attachments = attachmentsTable.fetch(" id > " + startId
              + " AND created < " + cutoff
              + " AND " + (deletedMark ? " deleted > 0" : " (deleted IS NULL OR deleted = 0) ")
              + " ORDER BY id ",
              CHUNK_SIZE);

      for (MultiChannelAttachment att : attachments) {
        if (startId < att.getId()) {
          startId = att.getId();
        }
        if (!deletedMark) {
          attachmentsTable.delete(att); // mark as deleted
        }
        Pair<Integer, Integer> removed = removeAttachment(att);
        removedRecordCount += removed.first;
        removedFileCount += removed.second;
        // Waits the full pause after every attachment, whatever the outcome.
        sleep(pause);
      }
      isEmpty = attachments.isEmpty();
    } while (!isEmpty);
    return Pair.make(removedRecordCount, removedFileCount);
  }

  /**
   * Returns a pair where first element is total number of records removed from the database and
   * second element is total number of files removed from NAS.
   *
   * @param cutoff                cutoff timestamp (records older than this timestamp are to be removed from persistent store)
   * @param deletedMark           whether to process records already marked as deleted
   * @return                      pair where first element is total number of records removed from the database and
   *                              second element is total number of files removed from NAS
   */
  private Pair<Integer, Integer> removeCallRecordings(long cutoff, boolean deletedMark)
          throws DatabaseException, InterruptedException {
    // A negative cutoff disables this pass.
    if (cutoff < 0L) {
      return Pair.make(0, 0);
    }
    Pair<Integer, Integer> removedCount = Pair.make(0, 0);

    // Selects CHUNK_SIZE recordings created before the cutoff. Later pages come from nextPage,
    // keyed on the last row's created time and id, so paging continues after that row.
    Selector<RecordingField> selector = Selector.newInstance(CHUNK_SIZE, RecordingField.CREATED, cutoff, false);
    List<RecordingValue> recordings = recordingTable.findToDelete(selector, deletedMark);
    long ts = 0;
    while (!recordings.isEmpty()) {
      ImmutableList.Builder<Long> recordingIdsBuilder = ImmutableList.builder();
      for (RecordingValue recording : recordings) {
        // Only recordings with a primary NAS are batch-removed below. For the others,
        // deleteFileFromFtpHost decides whether to remove the row itself and adds the result to
        // removedCount.first.
        if (recording.getPrimaryNasFk() != null) {
          recordingIdsBuilder.add(recording.getId());
        }

        // The wait is shortened by the time spent on the previous recording's file deletion. With
        // pause 200 ms, a deletion that took 150 ms leaves a 50 ms wait, and one that took 250 ms
        // gives a negative value, so there is no wait. On the first item ts is 0, so there is no
        // wait either.
        sleep(pause + ts - System.currentTimeMillis());
        try {
          // The recording's export queue entries are removed before its file. NamingException and
          // SQLException are wrapped in DatabaseException, which ends the pass.
          fileExportQueueTableImpl.cleanup(recording.getId());
        } catch (NamingException | SQLException e) {
            throw new DatabaseException(e);
        }
        ts = System.currentTimeMillis();
        deleteFileFromFtpHost(recording, removedCount);
      }
      ImmutableList<Long> recordingIds = recordingIdsBuilder.build();
      if (!recordingIds.isEmpty()) {
        // removedCount is a mutable pair shared with deleteFileFromFtpHost. That method adds
        // deleted files and queued tasks to second, and adds row removals for recordings without a
        // primary NAS to first.
        removedCount.first += recordingTable.remove(recordingIds);
      }
      RecordingValue lastRecord = recordings.get(recordings.size() - 1);
      selector = selector.nextPage(lastRecord.getCreated(), lastRecord.getId());
      recordings = recordingTable.findToDelete(selector, deletedMark);
    }
    return removedCount;
  }

  /**
   * For each NAS that has a retention cutoff, calculateBatchesToDeleteByNas returns ascending
   * boundaries, and each batch fetches the rows between the previous boundary and the current one.
   * A successful remote delete, including for a missing file, detaches that NAS from the
   * recording. A failed delete queues a task. Recording rows themselves are kept.
   */
  private Pair<Integer, Integer> removeCallRecordingsByNas()
          throws DatabaseException, FinderException, NamingException, SQLException {
    int removedFileCount = 0;
    int removedRecordCount = 0;
     for (Map.Entry<Long/*nasId*/, Long/*timestamp*/> nasThreshold : getNasRetentionThresholds().entrySet()) {
       Long nasId = nasThreshold.getKey();
       // calculate batches
       List<Long> curThresholds = recordingTable.calculateBatchesToDeleteByNas(nasId, nasThreshold.getValue());
       // The first batch starts from 0, so all older rows are included.
       Long prevThreshold = 0L;
       for (Long curThreshold : curThresholds) {
         // fetch rows to delete
         List<RecordingValue> recordings = recordingTable.findToDeleteByNas(nasId, prevThreshold, curThreshold);
         for (RecordingValue recording : recordings) {
           if (delete(getFileStorageService(), nasId, recording.getFilename())) { // if ok
             recordingTable.deleteFromNAS(recording.getId(), nasId);
             ++removedFileCount;
           } else {
             addDeleteTask(recording.getId(), nasId);
           }
         }
         prevThreshold = curThreshold;
       }
     }
    return Pair.make(removedRecordCount, removedFileCount);
  }

  /**
   * The period is in milliseconds. The returned count decides whether call() sends a
   * domain-settings notification, and it is part of call()'s result.
   */
  private Integer clearCallRecordingFNF(long fnfClearingPeriodInMS) throws DatabaseException {
    return recordingTable.clearFNF(fnfClearingPeriodInMS);
  }

  /**
   * Returns a pair where first element is total number of records removed from the database and
   * second element is total number of files removed from NAS.
   *
   * @param cutoff                cutoff timestamp (records older than this timestamp are to be removed from persistent store)
   * @param deletedMark           whether to process records already marked as deleted
   * @return                      pair where first element is total number of records removed from the database and
   *                              second element is total number of files removed from NAS
   */
  private Pair<Integer, Integer> removeVoicemails(long cutoff, Boolean deletedMark) throws DatabaseException {
    // On each page, every voicemail's recordings have their files deleted through the public
    // deleteFileFromFtpHost. Row removals made inside that method go to a scratch pair and are not
    // counted here. All voicemail rows in the page are then removed in one call, whatever the file
    // outcome. The file count also includes queued delete tasks.
    if (cutoff < 0L) {
      return Pair.make(0, 0);
    }
    int removedFileCount = 0;
    int removedRecordCount = 0;

    Selector<VoicemailField> selector = Selector.newInstance(CHUNK_SIZE, VoicemailField.CREATED, cutoff, false);
    List<VoicemailValue> voicemails = voicemailTable.find(null, null, selector, deletedMark);

    while (!voicemails.isEmpty()) {
      ImmutableList.Builder<Long> voicemailIdsBuilder = ImmutableList.builder();
      for (VoicemailValue voicemail : voicemails) {
        voicemailIdsBuilder.add(voicemail.getId());
        for (RecordingValue recording : voicemail.getRecordings()) {
          removedFileCount += deleteFileFromFtpHost(recording);
        }
      }
      removedRecordCount += voicemailTable.remove(voicemailIdsBuilder.build());
      VoicemailValue lastRecord = voicemails.get(voicemails.size() - 1);
      selector = selector.nextPage(lastRecord.getCreated(), lastRecord.getId());
      voicemails = voicemailTable.find(null, null, selector, deletedMark);
    }
    return Pair.make(removedRecordCount, removedFileCount);
  }

  /**
   * The cache is read under the lock, but the lookup runs outside it, so two threads may query the
   * same NAS and both store the result. findByPrimaryKey throws FinderException for an unknown
   * NAS. A NAS without a datacenter yields null and is not cached, so it is looked up again on
   * each call.
   */
  protected Long getNasDatacenterId(Long nasId) throws FinderException {
    Long datacenterId = null;
    synchronized (nasDatacenters) {
      datacenterId = nasDatacenters.get(nasId);
    }
    if (datacenterId == null) {
      NASLocal nasLocal = LocalHomes.getNASHome(false).findByPrimaryKey(nasId);
      if (nasLocal != null && nasLocal.getDataCenter() != null) {
        datacenterId = nasLocal.getDataCenter().getId();
        synchronized (nasDatacenters) {
          nasDatacenters.put(nasId, datacenterId);
        }
      }
    }
    return datacenterId;
  }

  /**
   * Presets the cache so that a lookup for this NAS skips the NAS home.
   */
  protected void setNasDatacenterId(Long nasId, Long datacenterId) {
    synchronized (nasDatacenters) {
      nasDatacenters.put(nasId, datacenterId);
    }
  }

  /**
   * Queues a replication delete with 0L as the second argument. Returns 1 on success, or 0 after
   * logging any exception, so callers can add the result to counts without ending their pass.
   */
  private int addDeleteTask(Long recId, Long remoteNasId) {
    try {
      recordingReplicationQueue.addDeleteTask(recId, 0L, remoteNasId);
      return 1;
    } catch (Exception e) {
      logger.error("Exception in addDeleteTask(recId=" + recId + ", remoteNasId=" + remoteNasId + ")", e);
    }
    return 0;
  }

  /**
   * Returns true when the file is absent or was deleted. Returns false when there is no storage
   * service, when the NAS refuses the delete, or on any exception, which is logged as a warning.
   * The REMOTE_RW connection is closed by try-with-resources.
   */
  private boolean delete(FileStorageService fileStorage, Long nasId, String filename) {
    String logPrefix = "delete(..., " + nasId + ", " + filename + ")";
    if (fileStorage == null) {
      logger.debug(logPrefix + " fileStorage is null");
      return false;
    }
    try (NasConnection nas = fileStorage.getNasConnection(nasId, NasInterface.REMOTE_RW)) {
      if (!nas.exists(filename)) {
        logger.debug(logPrefix + " [" + nas + "]" + filename + " not exists");
        return true;
      }
      if (nas.delete(filename)) {
        logger.debug(logPrefix + " [" + nas + "]" + filename + " deleted");
        return true;
      }
      logger.debug(logPrefix + " [" + nas + "]" + filename + " not deleted");
    } catch (Exception e) {
      logger.warn(logPrefix + " Exception ", e);
    }
    return false;
  }

  /**
   * Uses a scratch pair, so the caller sees only the returned number of files deleted plus tasks
   * queued.
   */
  public int deleteFileFromFtpHost(RecordingValue recordingValue) {
    return deleteFileFromFtpHost(recordingValue, Pair.make(0, 0));
  }

  /**
   * Deletes the recording file from its NASes and removes the recording record
   * or marks it as deleted.
   */
  private int deleteFileFromFtpHost(RecordingValue recordingValue, Pair<Integer, Integer> removedCount) {
    Long nasFk = recordingValue.getPrimaryNasFk();
    final String filename = recordingValue.getFilename();
    FileStorageService fileStorage = getFileStorageService();
    int iDeleted = 0;
    if (nasFk == null) {
        final Long recId = recordingValue.getId();

        // First, delete from remote NAS, if NAS is not from the same DC.
        recordingReplicationQueue.deletePending(recId);
        ArrayList<Long> deletedNases=new ArrayList<Long>();
        long currentDatacenterId=recordingTable.getCurrentDataCenterId();
        Collection<Long> remoteNASes = recordingTable.findRemoteNASes(recId, currentDatacenterId);
        Iterator<Long> it = remoteNASes.iterator();
        while (it.hasNext()) {
            Long remoteNasId=it.next();
            if (delete(fileStorage, remoteNasId, filename)) {
                // Removing the NAS through the iterator shrinks remoteNASes, so an empty
                // collection below means every remote delete succeeded.
                it.remove();
                deletedNases.add(remoteNasId);
                iDeleted++;
            } else {
                iDeleted += addDeleteTask(recId, remoteNasId);
            }
        }

        // Second, delete from local NAS if NAS is from the same DC.
        Collection<Long> localNASes = recordingTable.findLocalNASes(recId, currentDatacenterId);
        // Unlike remote deletes, a local file that is already missing makes File.delete return
        // false, so a task is queued and the NAS stays attached.
        for (Long localNasId: localNASes) {
            File file = getFullPath(localNasId, filename);
            if (file.delete()) {
                logger.debug("File deleted: " + file.getAbsolutePath());
                ++iDeleted;
                // delete empty folders
                File dir = null;
                // The parent folder is removed only when that setting is on and the recording is
                // older than the configured delay. File.delete on a directory succeeds only when
                // it is empty, so folders that still hold files stay.
                if (RecordingCleanupService.isDeleteEmptyDirs() &&
                        recordingValue.getCreated() <
                            System.currentTimeMillis() - RecordingCleanupService.deleteEmptyDirsDelayMs()) {
                        dir = file.getParentFile();
                }
                if (dir != null && dir.delete()) {
                    logger.debug("Dir deleted: " + dir.getAbsolutePath());
                }
                deletedNases.add(localNasId);
            } else {
                iDeleted += addDeleteTask(recId, localNasId);
                if (file.exists()) {
                    logger.warn("Failed to delete file: " + file.getAbsolutePath());
                } else  {
                    logger.warn("File does not exist: " + file.getAbsolutePath());
                }
            }
        }

        // record deleted
        recordingTable.deleteFromNASes(recId, deletedNases);

        boolean removeRecord = false;

        // The loop never shrinks localNASes. With the property set, a row that has any local NAS
        // is therefore never removed here. Without the property, the row is removed once all
        // remote files are gone, even if local deletes failed.
        if (doNotDelAlongWithNases) {
            if (remoteNASes.isEmpty() && localNASes.isEmpty()) {
                removeRecord = true;
            }
        } else {
            if (remoteNASes.isEmpty()) {
                removeRecord = true;
            }
        }

        if (removeRecord) {
            // remove record
            ArrayList<Long> ids = new ArrayList<Long>();
            ids.add(recId);
            try {
                // A failure is logged at debug level and swallowed, leaving the count unchanged.
                removedCount.first += recordingTable.remove(ids);
            } catch (Exception e) {
                logger.debug("deleteFileFromFtpHost(" + recordingValue.toString() + ") exception while deleting from recording table", e);
            }
        } else if (recordingValue.getDeleted() == 0) {
            try {
                recordingTable.markDeleted(recId);
            } catch (Exception e) {
                logger.debug("deleteFileFromFtpHost(" + recordingValue.toString() + ") exception while marking as deleted", e);
            }
        }
    } else {
        // NAS interface
          File file = FileUtils.getNasFileUtil().getFullPath(nasFk, filename);
          // The registry is notified before the delete is attempted, whatever its result.
          fileUpdatesRegistry.onFileDeleted(filename, nasFk, ReplicableFileType.RECORDING);
          if (file.delete()) {
            logger.debug("File deleted: " + file.getAbsolutePath());
            ++iDeleted;
            // delete empty folders
            File dir = null;
            if (RecordingCleanupService.isDeleteEmptyDirs() &&
                    recordingValue.getCreated() <
                        System.currentTimeMillis() - RecordingCleanupService.deleteEmptyDirsDelayMs()) {
                    dir = file.getParentFile();
            }
            if (dir != null && dir.delete()) {
                logger.debug("Dir deleted: " + dir.getAbsolutePath());
            }
          } else if (file.exists()) {
            logger.warn("Failed to delete file: " + file.getAbsolutePath());
          } else  {
            logger.warn("File does not exist: " + file.getAbsolutePath());
          }
    }
    // The second element counts deleted files together with queued delete tasks.
    removedCount.second += iDeleted;
    return iDeleted;
  }

  /**
   * Found through the domain on first use and cached without locking. The setter can preset it.
   */
  protected Long getPartitionId() throws FinderException {
    Long id = partitionId;
    if (id == null) {
      id = domainHome.findById(domainId).getPartition().getId();
      partitionId = id;
    }
    return id;
  }

  protected void setPartitionId(Long partitionId) {
    this.partitionId = partitionId;
  }

  /**
   * Removes each credential id through the home for the domain's partition. The first exception
   * stops the loop and leaves the rest.
   */
  private void removeCredentials(HashSet<Long> credentialsToDelete) throws RemoveException, FinderException {
    FileTransferCredentialsLocalHome ftcLH = CustomerLocalHomes.getFileTransferCredentialsHome(getPartitionId());
    Iterator<Long> it = credentialsToDelete.iterator();
    while(it.hasNext()) {
      ftcLH.remove(it.next());
    }
  }

  /**
   * Builds both lists once, from the domain's prompts NAS and its backup datacenter prompts NAS,
   * skipping nulls. Every NAS found goes into the remote list, and one in the current datacenter
   * also goes into the local list. The early return needs both lists set, so presetting only one
   * leads to both being rebuilt.
   */
  private void initReportNases() throws FinderException {
    if (localReportNasIds != null && remoteReportNasIds != null) {
      return;
    }
    ArrayList<Long> local = new ArrayList<Long>();
    ArrayList<Long> remote = new ArrayList<Long>();

    DomainLocal dl = domainHome.findById(domainId);
    for (NASLocal nas : new NASLocal[] {dl.getPromptsNas(), dl.getBackupDataCenterPromptsNas()}) {
      if (nas != null) {
        if (nas.getDataCenter() != null &&
                Objects.equals(nas.getDataCenter().getId(), recordingTable.getCurrentDataCenterId())) {
          local.add(nas.getId());
        }
        remote.add(nas.getId());
      }
    }
    localReportNasIds = local;
    remoteReportNasIds = remote;
  }

  private ArrayList<Long> getRemoteReportNasIds() throws FinderException {
    initReportNases();
    return remoteReportNasIds;
  }

  protected void setRemoteReportNasIds(ArrayList<Long> remoteReportNasIds) {
    this.remoteReportNasIds = remoteReportNasIds;
  }

  private ArrayList<Long> getLocalReportNasIds() throws FinderException {
    initReportNases();
    return localReportNasIds;
  }

  protected void setLocalReportNasIds(ArrayList<Long> localReportNasIds) {
    this.localReportNasIds = localReportNasIds;
  }

  /**
   * Tries the local report NASes through the file system first, then every remote report NAS
   * through the storage service. Returns 1 at the first successful delete. Returns 0 when the file
   * was not deleted anywhere, including when it exists nowhere.
   */
  private int deleteReportResult(String reportFile) throws FinderException {
    String logPrefix = "deleteReportResult(" + reportFile + ") domainId=" + domainId;

    for (Long nasId : getLocalReportNasIds()) {
      File file = getFullPath(nasId, reportFile);
      if (!file.exists()) {
        logger.debug(logPrefix + " " + file.toString() + " not exists");
        continue;
      }
      if (file.delete()) {
        logger.debug(logPrefix + " " + file.toString() + " deleted");
        return 1;
      }
      logger.debug(logPrefix + " " + file.toString() + " not deleted");
    }
    FileStorageService fileStorage = getFileStorageService();
    if (fileStorage == null) {
      logger.error(logPrefix + " FileStorageService is null");
      return 0;
    }
    for (Long nasId : getRemoteReportNasIds()) {
      try (NasConnection nas = fileStorage.getNasConnection(nasId, NasInterface.REMOTE_RW)) {
        if (!nas.exists(reportFile)) {
          logger.debug(logPrefix + " [" + nas + "]" + reportFile + " not exists");
          continue;
        }
        if (nas.delete(reportFile)) {
          logger.debug(logPrefix + " [" + nas + "]" + reportFile + " deleted");
          return 1;
        }
        logger.debug(logPrefix + " [" + nas + "]" + reportFile + " not deleted");
      } catch (IOException | RuntimeException e) {
        logger.warn(logPrefix + " IOException nasId=" + nasId, e);
      }
    }
    logger.warn(logPrefix + " return false");
    return 0;
  }

  /**
   * A null guard skips waiting.
   */
  private void waitForReplication(ReplicationWaitress replicationGuard, int replicationTimeout)
          throws ReplicationException {
    if (replicationGuard != null) {
      replicationGuard.waitForReplication(replicationTimeout);
    }
  }

  /**
   * Processes batches until the deadline passes or a fetch returns nothing. The deadline is
   * checked only before each fetch, so a started batch always finishes. Every fetched row is
   * removed whatever its type, which lets the next fetch reach new rows. Any exception ends the
   * loop and is appended to the result, which looks like "rec/rep/res/other 5/2/1/0".
   */
  protected String fileRequestTableCleanup(long deadline,
          ReplicationWaitress replicationGuard,
          int replicationTimeout) {
    if (fileRequestTable == null) {
      return "";
    }
    int nRowsRec = 0;
    int nRowsRep = 0;
    int nRepFilesDeleted = 0;
    int nRowsOther = 0;
    String errMessage = "";
    try {
      waitForReplication(replicationGuard, replicationTimeout);
      HashSet<Long> credentialsToDelete = new HashSet<Long>();
      Collection<FileRequestValue> batch;
      // Fetched once, on the first batch, and not refreshed for later batches.
      Set<Long> credentialsInUse = null;
      while (System.currentTimeMillis() < deadline
              && !(batch = fileRequestTable.findForCleanup(threshold, CHUNK_SIZE)).isEmpty()) {
        if (credentialsInUse == null) {
          credentialsInUse = fileRequestTable.credentialsInUse();
        }
        for (FileRequestValue v : batch) {
          Long credentialsId = null;
          if (v.getCredentials() != null) {
            credentialsId = v.getCredentials().getId();
          }
          // Credentials still in use, according to the set fetched on the first batch, are kept.
          if (credentialsId != null && !credentialsInUse.contains(credentialsId)) {
            credentialsToDelete.add(credentialsId);
          }
          switch (v.getFileType()) {
            case RECORDING:
              fileRequestTable.remove(v.getId());
              ++nRowsRec;
              break;
            case REPORT:
              nRepFilesDeleted += deleteReportResult(v.getLocalFile());
              fileRequestTable.remove(v.getId());
              ++nRowsRep;
              break;
            default:
              fileRequestTable.remove(v.getId());
              ++nRowsOther;
              break;
          }
        }
        // Unused credentials are removed after each batch, so a failure in a later batch does not
        // undo earlier removals.
        if (!credentialsToDelete.isEmpty()) {
          removeCredentials(credentialsToDelete);
          credentialsToDelete.clear();
        }
      }
    } catch (Exception e) {
      logger.warn("fileRequestTableCleanup() Exception ", e);
      errMessage = " Exception " + e.toString();
    }
    SimpleDateFormat format = new SimpleDateFormat(SIMPLE_DATE_FORMAT);
    logger.info("fileRequestTableCleanup completed: domainId=" + domainId
            + ", threshold=" + format.format(new Date(threshold))
            + ", nRowsRecordings=" + nRowsRec
            + ", nRowsReports=" + nRowsRep
            + ", nRepFilesDeleted=" + nRepFilesDeleted
            + ", nRowsOther=" + nRowsOther
            + errMessage);
    return "rec/rep/res/other "
            + nRowsRec + "/" + nRowsRep + "/" + nRepFilesDeleted + "/" + nRowsOther
            + errMessage;
  }

  /**
   * Skipped when there is no storage service or when isFixVoicemailsDE33043 returns false.
   * Otherwise it waits for replication and passes the time left before the deadline, measured from
   * entry. Returns "rows N" followed by any reason or exception.
   */
  protected String fixVoicemails(long deadline,
          ReplicationWaitress replicationGuard,
          int replicationTimeout) {
    long nRows = 0;
    long initTs = System.currentTimeMillis();
    String errMessage = "";
    try {
      FileStorageService fileStorage = getFileStorageService();
      if (fileStorage == null) {
        errMessage = " FileStorageService is null";
      } else if (!fileStorage.isFixVoicemailsDE33043()) {
        errMessage = " disabled";
      } else {
        waitForReplication(replicationGuard, replicationTimeout);
        nRows = fileStorage.fixVoicemails(domainId, deadline - initTs);
      }
    } catch (Exception e) {
      logger.warn("fixVoicemails() Exception " + e.toString(), e);
      errMessage = " Exception " + e.toString();
    }
    SimpleDateFormat format = new SimpleDateFormat(SIMPLE_DATE_FORMAT);
    logger.info("fixVoicemails completed: domainId=" + domainId
            + ", threshold=" + format.format(new Date(threshold))
            + ", nRows=" + nRows
            + errMessage);
    return "rows " + nRows + errMessage;
  }

  /**
   * Does not wait on the replication guard. Passes the time left before the deadline and the
   * earlier of the two cutoffs. Only RuntimeException is caught, and the outcome is only logged.
   */
  protected void keepInRegion(long deadline,
          ReplicationWaitress replicationGuard,
          int replicationTimeout) {
    long initTs = System.currentTimeMillis();
    String message = "";
    try {
      FileStorageService fileStorage = getFileStorageService();
      if (fileStorage == null) {
        message = " error FileStorageService is null ";
      } else {
        fileStorage.keepRecordingsInRegionChanged(domainId, deadline - initTs, Math.min(threshold, trashThreshold));
        message = " started";
      }
    } catch (RuntimeException e) {
      logger.warn("keepInRegion() RuntimeException domainId=" + domainId + " " + e.toString(), e);
      message = " RuntimeException " + e.toString();
    }
    logger.info("keepInRegion check : domainId=" + domainId + ", timeout=" + (deadline - initTs) + "ms" + message);
  }

    public long getPause() {
        return pause;
    }

    /**
     * Milliseconds to wait between items in the removal passes.
     */
    public void setPause(long pause) {
        this.pause = pause;
    }

    public MultiChannelAttachmentsTableImpl getAttachmentsTable() {
        return attachmentsTable;
    }

    /**
     * A non-null table enables the attachment passes in call() and its count in countToDelete.
     */
    public void setAttachmentsTable(MultiChannelAttachmentsTableImpl attachmentsTable) {
        this.attachmentsTable = attachmentsTable;
    }

    public long getAttachmentsThreshold() {
        return attachmentsThreshold;
    }

    public void setAttachmentsThreshold(long attachmentsThreshold) {
        this.attachmentsThreshold = attachmentsThreshold;
    }

    public long getAttachmentsTrashThreshold() {
        return attachmentsTrashThreshold;
    }

    public void setAttachmentsTrashThreshold(long attachmentsTrashThreshold) {
        this.attachmentsTrashThreshold = attachmentsTrashThreshold;
    }

    public VoicemailTable getVoicemailTable() {
        return voicemailTable;
    }

    /**
     * A non-null table enables both voicemail passes in call().
     */
    public void setVoicemailTable(VoicemailTable voicemailTable) {
        this.voicemailTable = voicemailTable;
    }

    public DBInfo getDBInfo() {
        return dbInfo;
    }

    public void setDBInfo(DBInfo dbInfo) {
        this.dbInfo = dbInfo;
    }

    public FileRequestTable getFileRequestTable() {
        return fileRequestTable;
    }

    /**
     * A null table makes fileRequestTableCleanup return an empty string.
     */
    public void setFileRequestTable(FileRequestTable fileRequestTableImpl) {
        fileRequestTable = fileRequestTableImpl;
    }

    /**
     * Looked up by service name on first use. A lookup failure is logged at debug level and
     * returns null without caching, so the next call tries again. delete, deleteReportResult,
     * fixVoicemails and keepInRegion check for null.
     */
    protected FileStorageService getFileStorageService() {
        FileStorageService fileStorage = fileStorageService;
        if (fileStorage == null) {
          try {
            fileStorage = (FileStorageService)VccServiceUtils.getService("FileStorage");
            fileStorageService = fileStorage;
          } catch (VccServiceException e) {
             logger.debug("Exception in getFileStorageService()", e);
          }
        }
        return fileStorage;
    }

    protected void setFileStorageService(FileStorageService fileStorageService) {
        this.fileStorageService = fileStorageService;
    }

    /**
     * The type-one fix runs before the replication wait. The type-two fix then runs over the
     * day-long intervals from findIntervals, each covering [interval, interval + MILLIS_IN_A_DAY),
     * with the deadline passed to each. Returns "type1/type2 elapsed X ms" plus any exception.
     */
    protected String fixDE33425Inconsistency(long deadline,
            ReplicationWaitress replicationGuard,
            int replicationTimeout) {
      int type1 = 0;
      long type2 = 0L;
      long initTs = System.currentTimeMillis();
      String message = "";
      try {
        logger.debug(String.format("fixDE33425Inconsistency(%d) domainId=%d", deadline, domainId));
        type1 = recordingTable.fixDE33425InconsistencyTypeOne();
        waitForReplication(replicationGuard, replicationTimeout);
        for (Long interval : recordingTable.findIntervals(MILLIS_IN_A_DAY)) {
          type2 += recordingTable.fixDE33425InconsistencyTypeTwo(interval, (interval + MILLIS_IN_A_DAY), deadline);
        }
      } catch (Exception e) {
        logger.warn("fixDE33425Inconsistency() Exception domainId=" + domainId + " " + e.toString(), e);
        message = " Exception " + e.toString();
      }
      String result = "" + type1 + "/" + type2 + " elapsed " + (System.currentTimeMillis()-initTs) + " ms" + message;
      logger.info("fixDE33425Inconsistency() domainId=" + domainId + " " + result);
      return result;
    }

    /**
     * Calls correctFileNas for the domain. The deadline and the guard are not used. Returns "n
     * elapsed X ms" plus any exception text.
     */
    protected String fixDE36941Inconsistency(long deadline,
            ReplicationWaitress replicationGuard,
            int replicationTimeout) {
      long n = 0;
      long initTs = System.currentTimeMillis();
      String message = "";
      try {
        FileStorageService fileStorage = getFileStorageService();
        n = fileStorage.correctFileNas(domainId);
      } catch (Exception e) {
        logger.warn("fixDE36941Inconsistency() Exception domainId=" + domainId + " " + e.toString(), e);
        message = " Exception " + e.toString();
      }
      String result = "" + n + " elapsed " + (System.currentTimeMillis()-initTs) + " ms" + message;
      logger.info("fixDE36941Inconsistency() domainId=" + domainId + " " + result);
      return result;
    }

    /**
     * Converts each NAS's retention in days to a cutoff of now minus days × MILLIS_IN_A_DAY. For
     * example, 90 days gives now − 7,776,000,000 ms. The map is built once and cached without
     * locking.
     */
    protected HashMap<Long/*nasId*/, Long/*timestamp*/> getNasRetentionThresholds() throws FinderException, NamingException, SQLException {
        HashMap<Long/*nasId*/, Long/*timestamp*/> thresholds = nasRetentionThresholds;
        if (thresholds == null) {
            thresholds = new HashMap<Long, Long>();
            for (Map.Entry<Long, Integer> e: DomainNasUtil.retentionByNas(domainId).entrySet()) {
                thresholds.put(e.getKey(), System.currentTimeMillis()-MILLIS_IN_A_DAY*e.getValue());
            }
            nasRetentionThresholds = thresholds;
        }
        return thresholds;
    }

    protected void setNasRetentionThresholds(HashMap<Long/*nasId*/, Long/*timestamp*/> thresholds) {
      nasRetentionThresholds = thresholds;
    }

    /**
     * The NAS ids are fetched inside a joinable transaction that try-with-resources closes.
     */
    protected List<Long> recordingNASIds() throws FinderException {
        try (Transaction tx = TransactionUtils.beginJoinableTransaction()) {
          return DomainNASUtil.fetchDomainNASIds(domainId, 16); // recording NASes
        }
    }

    /**
     * The deadline is checked before each NAS, so the remaining NASes are skipped once it passes.
     * The result lists " nasId:count" pairs, and a FinderException or RuntimeException ends the
     * loop with its message appended.
     */
    protected String deleteEmptyFolders(long deadline,
            ReplicationWaitress replicationGuard,
            int replicationTimeout) {
        logger.debug("deleteEmptyFolders() entering domainId=" + domainId + " deadline= " + deadline);
        StringBuilder sb = new StringBuilder();
        try {
            for (Long nasId: recordingNASIds()) {
                if (deadline > System.currentTimeMillis()) {
                    int i = getFileStorageService().deleteEmptyFolders(domainId, nasId, threshold);
                    sb.append(" ").append(nasId).append(":").append(i);
                }
            }
        } catch (FinderException fe) {
            logger.error("deleteEmptyFolders() FinderException", fe);
            sb.append(" ").append(fe.getMessage());
        } catch (RuntimeException re) {
            logger.error("deleteEmptyFolders() FinderException", re);
            sb.append(" ").append(re.getMessage());
        }

        String result = sb.toString();
        logger.info("deleteEmptyFolders() domainId=" + domainId + " result " + result);
        return result;
    }
}
