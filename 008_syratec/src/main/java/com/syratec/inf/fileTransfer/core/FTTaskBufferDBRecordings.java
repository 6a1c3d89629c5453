/*
 * Keeps a buffer of upload tasks filled from the recordings table of one domain or campaign.
 * update() refreshes the cached domain flags, skips the buffer when bit 46 is set, and then either
 * counts waiting recordings before fetching them or fetches one row more than the buffer limit and
 * uses the result size as the count. fillBuffer builds an upload FTTask with a remote path for
 * each recording that has a local file, and hands the rest back to the file transfer manager. When
 * a transfer ends, updateTask rewrites the recording's transfer flags and status, and after a
 * successful upload it may delete the file and the row.
 */
package com.syratec.inf.fileTransfer.core;

import com.syratec.cc.cm.CallManagerImpl;
import com.syratec.cc.interfaces.Address;
import com.syratec.cc.interfaces.RecordingValue;
import com.syratec.cc.rec.RecordingStatus;
import com.syratec.cc.spi.CCObjectsCacheManager;
import com.syratec.datamodel.CustomerInfo;
import com.syratec.datamodel.RecordingTable;
import com.syratec.datamodel.impl.FileExportQueueTableImpl;
import com.syratec.db.DatabaseException;
import com.syratec.filerepl.FileUpdatesRegistry;
import com.syratec.filerepl.ReplicableFileType;
import com.syratec.inf.acct.interfaces.TenantFeature;
import com.syratec.inf.ejb.LocalHomes;
import com.syratec.inf.fileTransfer.common.FilesExchangeService;
import com.syratec.inf.fileTransfer.common.Priority;
import com.syratec.inf.fileTransfer.core.interfaces.FTAssistant;
import com.syratec.inf.fileTransfer.core.interfaces.FTTaskListener;
import com.syratec.inf.fileTransfer.core.pathPattern.DBBridge;
import com.syratec.inf.fileTransfer.core.pathPattern.DBBridgeImpl;
import com.syratec.inf.fileTransfer.core.pathPattern.PathContext;
import com.syratec.inf.fileTransfer.core.pathPattern.PathsContext;
import com.syratec.inf.fileTransfer.core.pathPattern.RecordingPathPattern;
import com.syratec.inf.fileTransfer.database.DBAssistantImpl;
import com.syratec.inf.fileTransfer.database.FTCampaign;
import com.syratec.inf.fileTransfer.database.FTDomain;
import com.syratec.inf.fileTransfer.interfaces.FTRemoteDir;
import com.syratec.inf.fileTransfer.interfaces.FTRemoteFile;
import com.syratec.inf.fileTransfer.interfaces.FTTaskBuffer;
import com.syratec.inf.fileTransfer.interfaces.LocalFile;
import com.syratec.inf.fileTransfer.util.FTPRecordingFilename;
import com.syratec.inf.fileTransfer.util.FTUtil;
import com.syratec.inf.fileTransfer.util.FileNameFormat;
import com.syratec.inf.fileTransfer.util.LocalFileImpl;
import com.syratec.inf.interfaces.PropUtil;
import com.syratec.inf.interfaces.ServiceUtil;
import com.syratec.inf.recordings.DomainCleanupTask;
import com.syratec.inf.recordings.RecordingCleanupService;
import com.syratec.service.VccServiceUtils;
import com.syratec.upload.TransferStatus;
import com.syratec.upload.interfaces.TransferConstants;
import com.syratec.util.FlagsUtil;
import com.syratec.util.NASFile;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

import javax.ejb.FinderException;
import javax.naming.NamingException;

import org.jboss.logging.Logger;

public class FTTaskBufferDBRecordings extends FTTaskBufferDB implements FTTaskBuffer, FTTaskListener {
	/**
	 * Campaign filter for this buffer; for a DOMAIN buffer its campaign id is null, so the queries
	 * select rows with "pd_campaign_fk IS NULL".
	 */
	private final Address queryAddress;
	private static Logger s_log = Logger.getLogger(FTTaskBufferDBRecordings.class);
	private final FTRemoteDir recordingsRDir = new FTRemoteDirImpl("recordings");
	/**
	 * Shared by every domain buffer; its null campaign id stands for "no campaign".
	 */
	private static final Address noCampaignAddress = new Address(new Address.Campaign(null));
	private CCObjectsCacheManager cacheManager = null;
	private DBBridge dbBridge = null;

	/**
	 * Builds the bridge on the first call and reuses it afterwards; it is built from cacheManager
	 * when that is non-null, otherwise from the customer info.
	 */
	private DBBridge getDBBridge() {
		if (dbBridge == null) {
			if (cacheManager != null)
				dbBridge = DBBridgeImpl.getDBBridge(cacheManager);
			else
				dbBridge = DBBridgeImpl.getDBBridge(getCustomerInfo());
		}
		return dbBridge;
	}

	/**
	 * Set this property to "true" to count the awaiting recordings before fetching them; otherwise updateWithoutCount() is used.
	 */
	public static final String IS_COUNT_ENABLED_PROPERTY = FTTaskBufferDBRecordings.class.getName() + ".isCountEnabled";

	/**
	 * Read once at class load; Boolean.getBoolean is true only when the system property equals
	 * "true", ignoring case, so later changes to the property have no effect.
	 */
	private static final boolean isCountEnabled = Boolean.getBoolean(IS_COUNT_ENABLED_PROPERTY);

    /**
     * Set as a system property. Value shall be either true or false. If value is true, file will be transferred via temporary name,
     * if value is false, would not be transferred via tmp
     */
	public static final String TRANSFER_VIA_TEMPORARY_PROPERTY = FTTaskBufferDBRecordings.class.getName() + ".transferViaTemporary";

    /**
     * Default value of option.
     */
    public static final boolean TRANSFER_VIA_TEMPORARY_DEFAULT = false;

	/**
	 * Global default, read once at class load; update() can override it per domain.
	 */
	private static final boolean TRANSFER_VIA_TEMPORARY = PropUtil.getSystemPropertyBoolean(TRANSFER_VIA_TEMPORARY_PROPERTY, TRANSFER_VIA_TEMPORARY_DEFAULT);

	/**
	 * Copied into every task built by fillBuffer; update() replaces it when the domain-specific
	 * property is set.
	 */
	private boolean transferViaTemporaryPerDomain = TRANSFER_VIA_TEMPORARY;

	/**
	 * Cached flags of the domain
	 */
	private AtomicLong domainFlags = new AtomicLong();

	/**
	 * About 61 seconds; update() rereads the domain flags from the database only after this
	 * interval has passed.
	 */
	private final long domainFlagsTTL = 60999;

	/**
	 * Timestamp when flags-cache will be invalidated
	 */
	private AtomicLong domainFlagsInvalidateTs = new AtomicLong(0);

	/**
	 * Created on the first call to getFileExportQueueTable and reused afterwards.
	 */
	private FileExportQueueTableImpl fileExportQueueTableImpl = null;
	/**
	 * Volatile lazy caches; if two threads race, both may do the lookup, but they store the same
	 * value.
	 */
	private volatile Long accountId = null;
	private volatile Boolean enhancedRecordingsExport = null;

	/**
	 * Picks the query address from the group type; for a CAMPAIGN buffer the id must be a Long, or
	 * the cast fails.
	 */
	public FTTaskBufferDBRecordings(FTAssistant assistant, FTTaskBufferId bufferId, AtomicReference<CustomerInfo> custInfo)
			throws IllegalArgumentException {
		super(assistant, bufferId, custInfo);
		// Routes the inherited logger to this class's logger.
		log = s_log;
		if (bufferId.getGroupType() == FTTaskBufferId.GroupType.DOMAIN)
			queryAddress = noCampaignAddress;
		else if (bufferId.getGroupType() == FTTaskBufferId.GroupType.CAMPAIGN)
			queryAddress = new Address(new Address.Campaign((Long) bufferId.getId()));
		else
			throw new IllegalArgumentException("unknown group type: " + bufferId);
	}

	private RecordingTable getDBTable() {
		return getCustomerInfo().getRecordingTable();
	}

	/**
	 * Resolves partition to account once; a FinderException propagates and leaves the cache empty,
	 * so the next call retries.
	 */
	private long getAccountId() throws FinderException {
		Long id = accountId;
		if (id == null) {
			id = LocalHomes.getPartitionHome(false).findById(getCustomerInfo().getPartitionId()).getAccount().getId();
			accountId = id;
		}
		return id;
	}

	/**
	 * Checks once whether the tenant has ENHANCED_RECORDINGS_EXPORT and caches the answer;
	 * failures propagate uncached.
	 */
	private boolean isEnhancedRecordingsExport() throws FinderException {
		Boolean b = enhancedRecordingsExport;
		if (b == null) {
			b = LocalHomes.getPartitionHome(false).findById(getCustomerInfo().getPartitionId()).getTenantFeaturesSet()
					.contains(TenantFeature.ENHANCED_RECORDINGS_EXPORT);
			enhancedRecordingsExport = b;
		}
		return b;
	}

	/*
	 * Fetches one recording more than the buffer limit and uses the size of
	 * the result as the task count instead of a separate count query.
	 */
	protected void updateWithoutCount() {
        if (log.isDebugEnabled())
            log.debug("updateWithoutCount() entering, this=" + this);
		long ts = System.currentTimeMillis();
		long fetchStarted = 0;
		long fetchFinished = 0;
		// Schedules the next refresh with up to 10% random jitter, for example period 60000 ms
		// gives a moment 60000 to 66000 ms ahead, so buffers don't all refresh at once.
		setInvalidateMoment(ts + invalidatePeriod + (long) (Math.random() / 10 * invalidatePeriod));
		// Returns while the buffer still holds more than one task; the refresh moment has already
		// been moved forward.
		if (getTaskCountInnerBuffer() > 1)
            return;
		final int limit = TransferConstants.dbTaskBuffer;
		List<RecordingValue> recordings = null;
		try {
			// Acquire and release are paired in finally, so the SELECT_RECORDINGS slot is freed
			// even when the query throws.
			DBAssistantImpl.getResource(DBAssistantImpl.OperationType.SELECT_RECORDINGS, this);
			try {
				StringBuilder where = new StringBuilder(200);
				Long campaignId = queryAddress.getCampaign().getCampaignID();
				if (campaignId == null)
					where.append("pd_campaign_fk IS NULL");
				else
					where.append("pd_campaign_fk=").append(campaignId);
				where.append(" AND recording_status=").append(RecordingStatus.WAITING_FOR_UPLOAD.getInteger());
				where.append(" AND deleted=").append(0);
				// Skips recordings that ended less than the delay ago; for example created 1000,
				// length 500 and delay 2000 make the row eligible only once now exceeds 3500 ms.
				if (GRACEFUL_DELAY_MS > 0) {
					where.append(" AND UNIX_TIMESTAMP() * 1000 - created - length > ").append(GRACEFUL_DELAY_MS);
				}
				where.append(" ORDER BY upload_priority asc, created desc ");
				fetchStarted = System.currentTimeMillis();
				// For domains that delete on upload and have enhanced export, the export query is
				// used and the WHERE clause built above is not applied.
				if (getDomain().deleteRecordingOnUpload && isEnhancedRecordingsExport()) {
					recordings = getDBTable().fetchForExport(getAccountId(), campaignId, limit+1);
				} else {
					recordings = getDBTable().fetch(where.toString(), limit + 1);
				}
				fetchFinished = System.currentTimeMillis();
			} finally {
				DBAssistantImpl.releaseResource(DBAssistantImpl.OperationType.SELECT_RECORDINGS, this);
			}

		} catch (Throwable e) {
			log.warn("updateWithoutCount() failed to update contain of DB TaskBuffer for " + getTaskBufferId(), e);
            return;
		}
		if (recordings == null) {
            log.debug("updateWithoutCount() recordings is null, return. getTaskBufferId=" + getTaskBufferId());
            return;
		}
		// tCount keeps the size before trimming: with limit 100 and 101 rows, 100 go into the
		// buffer but the count is 101, which tells callers more rows remain; with 40 rows both are
		// 40.
		final int tCount = recordings.size();
		if (tCount > limit) {
			recordings.remove(tCount - 1); // we take 1 less
											// than caught from db
		}
		fillBuffer(recordings);
		lock();
		try {
			setTaskCount(tCount);

		} finally {
			unlock();
		}
        log.debug("updateWithoutCount() finished, getTaskBufferId=" + getTaskBufferId() + ", tCount=" + tCount + ", at the moment buffer contains "
                + getTaskCountInnerBuffer() + " tasks,  fetch/total " + (fetchFinished - fetchStarted) + " / " + (System.currentTimeMillis() - ts) + " ms");
    }

	@Override
	protected void update() {
		// The property name is the global name plus "." and the domain id; once applied, the value
		// stays even if the property is later removed.
		if (System.getProperty(TRANSFER_VIA_TEMPORARY_PROPERTY + "." + getCustomerInfo().getDomainId()) != null) {
			transferViaTemporaryPerDomain = PropUtil.getSystemPropertyBoolean(TRANSFER_VIA_TEMPORARY_PROPERTY + "." + getCustomerInfo().getDomainId(), TRANSFER_VIA_TEMPORARY_DEFAULT);
		}
		int tCount = 0;
		long ts = System.currentTimeMillis();
		log.debug(getTaskBufferId().toString() + ": update");
		setInvalidateMoment(ts + invalidatePeriod + (long) (Math.random() / 10 * invalidatePeriod));

		// Rereads flags at most once per TTL; on DatabaseException the timestamp is not advanced,
		// so the next update retries while the old flags, initially 0, stay in use.
		if (domainFlagsInvalidateTs.get() < ts) {
			try {
				Long domainId = getCustomerInfo().getDomainId();

				FTDomain domainRecord = getAssistant().getDBAssistant().getDomainById(domainId);
				long flags = domainRecord.getFlags();
				domainFlags.set(flags);
				domainFlagsInvalidateTs.set(ts + domainFlagsTTL);
			}
			catch (DatabaseException e) {
				log.warn("DatabaseException while updating domainFlags, getTaskBufferId = " + getTaskBufferId(), e);
			}
		}

		// bit 46 of the domain flags is FTP_CUSTOMIZATION
		if (FlagsUtil.isSet(domainFlags.get(), 46)) {
			// Reports no work for this buffer and stops without querying recordings.
			log.debug(getTaskBufferId().toString() + " : FTP_CUSTOMIZATION flag is set, ignoring.");
			lock();
			try {
				setTaskCount(0);
			} finally {
				unlock();
			}
			return;
		}

		// Without the count property, one fetch gives both the tasks and the count.
		if (!isCountEnabled) {
			updateWithoutCount();
			return;
		}

		try {
			DBAssistantImpl.getResource(DBAssistantImpl.OperationType.SELECT_COUNT, this);
			try {
				// Counts only WAITING_FOR_UPLOAD recordings for this buffer's address.
				tCount = (int) getDBTable().count(queryAddress, null, EnumSet.of(RecordingStatus.WAITING_FOR_UPLOAD), null);
			} finally {
				DBAssistantImpl.releaseResource(DBAssistantImpl.OperationType.SELECT_COUNT, this);
			}
		} catch (Throwable e) {
			if (log.isDebugEnabled())
				log.warn("failed to update DB TaskBuffer for " + getTaskBufferId(), e);
			else
				log.warn("failed to update DB TaskBuffer for " + getTaskBufferId());
			return;
		}
		lock();
		try {
			setTaskCount(tCount);
			log.info("taskCount=" + tCount);
			// The return still runs the finally block, so the lock is released; no fetch happens
			// while the buffer holds more than one task.
			if (getTaskCountInnerBuffer() > 1)
				return;
		} finally {
			unlock();
		}
		List<RecordingValue> recordings = null;
		try {
			DBAssistantImpl.getResource(DBAssistantImpl.OperationType.SELECT_RECORDINGS, this);
			try {
				StringBuilder where = new StringBuilder(200);
				Long campaignId = queryAddress.getCampaign().getCampaignID();
				if (campaignId == null)
					where.append("pd_campaign_fk IS NULL");
				else
					where.append("pd_campaign_fk=").append(campaignId);
				where.append(" AND recording_status=").append(RecordingStatus.WAITING_FOR_UPLOAD.getInteger());
				where.append(" AND deleted=").append(0);
				// only recordings with a local NAS are fetched
				where.append(" HAVING localNasId is not null ");
				where.append(" ORDER BY upload_priority asc, created asc ");
				// Fetches exactly the buffer limit; the total comes from the count query above.
				recordings = getDBTable().fetch(where.toString(), TransferConstants.dbTaskBuffer);
			} finally {
				DBAssistantImpl.releaseResource(DBAssistantImpl.OperationType.SELECT_RECORDINGS, this);
			}

		} catch (Throwable e) {
			if (log.isDebugEnabled())
				log.warn("failed to update contain of DB TaskBuffer for " + getTaskBufferId(), e);
			else
				log.warn("failed to update contain of DB TaskBuffer for " + getTaskBufferId());
			return;
		}
		fillBuffer(recordings);
		lock();
		try {
			setTaskCount(tCount);

		} finally {
			unlock();
		}
		log.info("at the moment buffer contains " + getTaskCountInnerBuffer() + " tasks");
	}

	private void fillBuffer(List<RecordingValue> recordings) {
		log.info("going to fillBuffer with " + recordings.size() + " recordings");
		// An empty list leaves the buffer as it was.
		if (recordings.size() < 1)
			return;
		var humanReadableRecordingNameFlag = true;
		String dirName = bufferId.getName();
		// The first recording's campaign decides the name flag and the directory for the whole
		// batch; the WHERE clauses above filter by a single campaign.
		Long campaignId = recordings.iterator().next().getCampaignId();
		// A lookup failure keeps the defaults: human-readable names on and the buffer name as the
		// directory.
		try {
			if (campaignId != null && campaignId > 0) {
				FTCampaign campaign = dbAssistant.getCampaignById(getCustomerInfo(), campaignId);
				humanReadableRecordingNameFlag = campaign.hasHumanReadbleRecordingName();
				dirName = campaign.name;
			}
		} catch (Exception e) {
			log.warn("failed to get humanReadbleRecordingNameFlag", e);
		}
		// Falls back to the domain name; if that lookup fails, the whole batch is dropped until
		// the next update.
		if (dirName == null) {
			try {
				dirName = dbAssistant.getDomainById(bufferId.getDomainId()).name;
			} catch (DatabaseException e) {
				log.warn("failed to get domain name while filling the buffer");
				return;
			}
		}
		// Remote directory recordings/<dirName>, the base for old-style paths.
		FTRemoteDir rCampaignDir = new FTRemoteDirImpl(recordingsRDir, dirName);
		var contexts = new ArrayList<PathContext<Long, RecordingValue, FTRemoteFile>>(recordings.size());
		var context = new PathsContext<Long, RecordingValue, FTRemoteFile>(contexts, getCustomerInfo(), getDBBridge());
		for (RecordingValue recValue : recordings) {
			// A recording without a local NAS id, or whose file is missing, is passed to
			// processRecordingForUpload and gets no task here.
			if (recValue.getLocalNasId() == null || !recValue.getNasFile().getFile().exists()) {
				getFilesExchangeService().getFileTransferManager(bufferId.getDomainId()).processRecordingForUpload(recValue);
				continue;
			}
            contexts.add(new PathContext<>(recValue.getId(), recValue));
		}

		if (contexts.size() < 1)
			return;

		boolean pathsGenerated = false;
		// If pattern generation throws, pathsGenerated stays false and the old-style naming below
		// is used.
		if (humanReadableRecordingNameFlag) {
            try {
                RecordingPathPattern.generatePathsByRecordingValues(context);
                pathsGenerated = true;
                if (log.isDebugEnabled()) {
                    for (var contxt : context.contexts)
                        if (contxt.objName != null)
                            log.debug("RecordingPathPattern generated a path: " + contxt.objName.toString());
                }
            }
            catch (Exception e) {
                log.warn("failed to generate path for recordings, trying to workaround", e);
            }
        }
        if (!pathsGenerated) {
			// This branch runs when the flag is false or path generation failed; the old-style
			// format follows the flag.
			FileNameFormat fnf = FileNameFormat.createOldStyle(humanReadableRecordingNameFlag);
			for (var contxt : context.contexts) {
            	var properties = FTPRecordingFilename.createPropertiesByRecording(contxt.object);
				FTRemoteDir rDir = new FTRemoteDirImpl(rCampaignDir, FilesExchangeService.getDayOfUploadFmt().format(new Date(contxt.object.getCreated())));
				contxt.objName = new FTRemoteFileImpl(rDir, fnf.getFileName(properties));
			}
		}

		for (var contxt : context.contexts) {
			if (contxt.hasError()) {
				// Longest allowed call in milliseconds, for example 60 minutes gives 3,600,000.
				long maxCallDuration = CallManagerImpl.MAX_MINUTES_CALL_DURATION * 1000L * 60L;
				log.debug("failed to get a remote path for recording '" + contxt.object + "'; error[s]: " + contxt.getErrorText());
				// A path error on a recording older than the longest call is final, so the
				// recording is marked PATH_ERROR on the assistant's executor; a younger one only
				// delays the next update so that its path is tried again.
				if (System.currentTimeMillis() - contxt.object.getCreated() > maxCallDuration) {
					log.debug("schedule to mark it as a total bad");
					assistant.execute(new Runnable() {
						@Override
						public void run() {
							getLogger().debug("started runnable mark recording as a total bad");
							updateRecordingValue(contxt.object, new FTTaskExecutionResult(TransferStatus.PATH_ERROR, maxCallDuration),
									contxt.getErrorText());
							getLogger().debug("finished runnable mark recording as a total bad");
						}
					}, FTAssistant.TaskSource.DBQuery);
				} else {
					postponeUpdate(longestQueryToDB);
				}
				continue;
			}
			// Skips recordings that already have a task, so repeated refreshes don't queue
			// duplicates.
			if (isRecordRegistered(contxt.object.getId())) {
				continue;
			}
			LocalFile lFile = new LocalFileImpl(contxt.object.getNasFile().getFile());
			FTTask task = new FTTask(FTTask.TaskType.UPLOAD, lFile, contxt.objName);
			task.setDbInfo(getCustomerInfo().getDBInfo());
			task.setPartitionId(getCustomerInfo().getPartitionId());
			// Uses the recording's end time (created plus length), which also sets the priority
			// below.
			task.setCreated(contxt.object.getCreated() + contxt.object.getLength());
			task.setTransferViaTemporary(transferViaTemporaryPerDomain);
			task.setRecordingId(contxt.object.getId());
			// The task is stored under the recording id, which is the key isRecordRegistered
			// checks on later refreshes.
			addDBTaskToBuffer(task, contxt.object.getId(), FTUtil.getPriorityByTime(task.getCreated(), true));
		}
	}

	@Override
	public void addTask(FTTask task, Priority priority) {
		// The new count is at least one above both the old count and the buffer size; for example
		// old 5 with 7 buffered gives 8.
		int oldTaskCount = getTaskCount();
		lock();
		try {
			setTaskCount(Math.max(oldTaskCount + 1, getTaskCountInnerBuffer() + 1));

		} finally {
			unlock();
		}
		notifyListeners();
	}

	private void updateRecordingValue(RecordingValue recVal, FTTaskExecutionResult result, String addInfo) {
		final long oldFlags = recVal.getFlags();
		final RecordingStatus oldRecStatus = recVal.getStatus();
		// Clears every transfer bit except OK; OK is cleared below only for a non-OK result, so
		// exactly one result bit ends up set.
		for (TransferStatus status : TransferStatus.values()) {
			if (status != TransferStatus.OK)
				recVal.clearFlag(status.getBit());
		}
		if (result.getCode() != TransferStatus.OK)
			recVal.clearFlag(TransferStatus.OK.getBit());
		// A path error is stored as the FAIL bit.
		if (result.getCode() == TransferStatus.PATH_ERROR)
			recVal.setFlag(TransferStatus.FAIL.getBit());
		else
			recVal.setFlag(result.getCode().getBit());
		// OK maps to UPLOAD_SUCCESSFUL and FILE_DOES_NOT_EXIST to FILE_NOT_FOUND; PATH_ERROR, or a
		// status already NONE, becomes NONE; anything else is derived from the flags.
		if (result.getCode() == TransferStatus.OK)
			recVal.setStatus(RecordingStatus.UPLOAD_SUCCESSFUL);
		else if (result.getCode() == TransferStatus.FILE_DOES_NOT_EXIST)
			recVal.setStatus(RecordingStatus.FILE_NOT_FOUND);
		else if (result.getCode() == TransferStatus.PATH_ERROR || recVal.getStatus() == RecordingStatus.NONE)
			recVal.setStatus(RecordingStatus.NONE);
		else
			recVal.setStatus(recVal.getStatusByFlags());

		// The last argument is true only for a successful upload.
		getDBTable().updateRecordingStatusAndFlags(recVal.getId(), recVal.getStatus(), recVal.getFlags(), recVal.getStatus() == RecordingStatus.UPLOAD_SUCCESSFUL);
		if (log.isDebugEnabled())
			log.debug("updated the pair(flags, state) from (" + Long.toHexString(oldFlags) + ", " + oldRecStatus + ") to ("
					+ Long.toHexString(recVal.getFlags()) + ", " + recVal.getStatus() + "), recordingId = " + recVal.getId() + ", " + addInfo);
	}

	/**
	 * Each call reads the domain through the DB assistant.
	 */
	private final FTDomain getDomain() throws DatabaseException {
		return getAssistant().getDBAssistant().getDomainById(getTaskBufferId().getDomainId());
	}

	private volatile FilesExchangeService filesExchangeService = null;

	/**
	 * Looks up the "FilesExchange" service on the first call; the setter below can preset it.
	 */
	protected FilesExchangeService getFilesExchangeService() {
		FilesExchangeService service = filesExchangeService;
		if (service == null) {
			service = (FilesExchangeService) VccServiceUtils.getService("FilesExchange");
			filesExchangeService = service;
		}
		return service;
	}

	protected void setFilesExchangeService(FilesExchangeService filesExchangeService) {
		this.filesExchangeService = filesExchangeService;
	}

	/**
	 * Created on the first call from the partition id and DB info, then reused.
	 */
	protected FileExportQueueTableImpl getFileExportQueueTable() throws FinderException {
		FileExportQueueTableImpl fileExportQueueTable = fileExportQueueTableImpl;
		if (fileExportQueueTable == null) {
			fileExportQueueTable = new FileExportQueueTableImpl(getCustomerInfo().getPartitionId(), getCustomerInfo().getDBInfo());
			fileExportQueueTableImpl = fileExportQueueTable;
		}
		return fileExportQueueTable;
	}

	/**
	 * True only when the domain deletes on upload and the recording is not queued for export; an
	 * error during the queue lookup keeps the file, while a DatabaseException from the domain
	 * lookup propagates.
	 */
	private final boolean shouldDeleteFile(final RecordingValue recordingValue) throws DatabaseException {
		if (getDomain().deleteRecordingOnUpload) {
			try {
				return !getFileExportQueueTable().contains(recordingValue.getId());
			} catch (SQLException | NamingException | FinderException e) {
				log.error("Exception in shouldDeleteFile()", e);
				return false;
			}
		} else {
			return false;
		}
	}

	@Override
	protected void updateTask(FTTask task, FTTaskExecutionResult result, Long dbRecordId) {
		boolean callUpdateRecording = true;
		RecordingValue recVal;
		try {
			// If the recording can't be loaded, the method returns without touching flags or the
			// buffer.
			recVal = getDBTable().findById(dbRecordId);
		} catch (Exception e) {
			log.error("failed to update DB on file transfer - failed to find recording by recordingsId=" + dbRecordId, e);
			return;
		}
		// A missing result or result code is treated as FAIL with duration 0.
		if (result == null || result.getCode() == null) {
			log.info("onTaskFinished: workaround for : got null result for task " + task);
			result = new FTTaskExecutionResult(TransferStatus.FAIL, 0);
		}
		try {
			if (result.getCode() == TransferStatus.OK && shouldDeleteFile(recVal)) {
				// A recording with no primary NAS is deleted on the FTP host through a cleanup
				// task for this domain.
				if (recVal.getPrimaryNasFk() == null) {
					log.debugf("updateTask(task=%s, result=%s, dbRecordId=%d) going to delete recVal = %s", task, result, dbRecordId, recVal);
					final DomainCleanupTask domainCleanupTask = new DomainCleanupTask(
							getDomain().id, Long.MAX_VALUE, Long.MAX_VALUE,
							getCustomerInfo().getRecordingTable(), ServiceUtil.getFileReplicationService(), getCustomerInfo().getRecordingReplicationQueue(),
							new FileExportQueueTableImpl(getCustomerInfo().getPartitionId(), getCustomerInfo().getDBInfo()));
					final int ftpDeleteResult = domainCleanupTask.deleteFileFromFtpHost(recVal);
					log.debugf("updateTask(task=%s, result=%s, dbRecordId=%d) deleteFileFromFtpHost returned %d", task, result, dbRecordId, ftpDeleteResult);
				} else {
                    NASFile recNasFile = recVal.getNasFile();
					// Needs a positive NAS id and a relative path; the replication notice and row
					// removal below run whether or not the file delete succeeded.
					if (recNasFile.nasId > 0 && recNasFile.relativePath != null) {
						log.info("trying to delete the file " + recNasFile.toString() + " for recording id#" + dbRecordId);
						if (recNasFile.delete())
                        {
                            // Delete directory if configured and empty: IF delete dirs is on AND recording is older than N days.
                            File dir = null;
                            // The parent directory is removed only when cleanup of empty dirs is
                            // on and the recording is older than the delay; File.delete on a
                            // directory succeeds only if it is empty.
                            if (RecordingCleanupService.isDeleteEmptyDirs() &&
                                    recVal.getCreated() < System.currentTimeMillis() - RecordingCleanupService.deleteEmptyDirsDelayMs()) {

                                dir = recNasFile.getFile().getParentFile();
                            }

                            if (dir != null && dir.delete()) {
                                log.debug("Dir deleted: " + dir.getAbsolutePath());
                            }
						}else{
							log.info("delete operation for file returns fail, recording id#" + dbRecordId);
						}
						FileUpdatesRegistry session = ServiceUtil.getFileReplicationService().getReplicationSession(getDomain().id);
						session.onFileDeleted(recNasFile.relativePath, recNasFile.nasId, ReplicableFileType.RECORDING);
						final Collection<Long> ids = new ArrayList<>();
						ids.add(recVal.getId());
						getDBTable().remove(ids);
						// The row is gone, so the status update below is skipped.
						callUpdateRecording = false;
					} else {
						log.warn("failed to delete the recording file (recordingId#" + dbRecordId + ")");
					}
				}
			}
		} catch (DatabaseException e) {
			log.warn("fail during deleting the file on upload, recording id#" + dbRecordId);
		}

		if (callUpdateRecording)
			updateRecordingValue(recVal, result, "task " + task);
		// After a failure with an empty buffer, the record is unregistered, listeners are told,
		// and the next update is postponed.
		if (result.getCode() != TransferStatus.OK) {
			if (getTaskCountInnerBuffer() == 0) {
				unregisterRecord(task);
				onChange();
				postponeUpdate(longestQueryToDB);
			}
		}
	}

	@Override
	public String toString() {
		StringBuilder buf = new StringBuilder();
		buf.append(this.getClass().getSimpleName()).append(":{").append(" isEnabled=").append(isEnabled()).append(", switch=")
				.append(getSwitch());
		// taskCount is read under the lock; the buffer size is read after it is released.
		lock();
		try {
			buf.append(", taskCount=").append(getTaskCountInner());
		} finally {
			unlock();
		}
		buf.append(", headOfAwaitingTasks.size=").append(getTaskCountInnerBuffer()).append(", getTaskBufferId=").append(getTaskBufferId())
				.append(" }");
		return buf.toString();
	}
}
