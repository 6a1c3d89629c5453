/*
 * Selects call sessions from a tenant's customer database for a time range, applies a file export
 * rule to each session's recordings and queues the resulting file export entries. run() walks the
 * range in hourly windows; for each window process() selects sessions that have at least one
 * recording, fetches their recordings, skips a session when one of its recordings is already
 * queued under the same run, lets a FileExportRuleAction build export entries and adds them to a
 * queue table. init() or init1() must supply tenantId, accountId and dbInfo first, because the
 * lazily built tables, caches and rule holder read them and are then kept for later windows. An
 * optional FileExportReNotification receives before, per-session, per-window, error and after
 * events, and optional congestion control sets each entry's next attempt time. exec(), preview(),
 * export() and updateRemoteFilename() reuse the same selection and rule logic for a single pass, a
 * dry run, one recording and renaming a queued entry.
 */
package com.syratec.filetransfer.export;

import com.syratec.cc.cav.SystemCAVGroup;
import com.syratec.cc.interfaces.CAVFullValue;
import com.syratec.cc.interfaces.CAVUtil;
import com.syratec.cc.interfaces.CrmCriteriaCondition;
import com.syratec.cc.interfaces.FileExportQueueValue;
import com.syratec.cc.interfaces.FileExportRuleRunLocal;
import com.syratec.cc.interfaces.FileExportRuleRunLocalHome;
import com.syratec.cc.interfaces.QueryCavFieldAlias;
import com.syratec.cc.interfaces.RecordingValue;
import com.syratec.cc.objects.ObjectStorage;
import com.syratec.cc.objects.ObjectStorageImpl;
import com.syratec.cc.objects.ObjectType;
import com.syratec.cc.rec.FileExportPatternHolder;
import com.syratec.cc.rec.FileExportRuleAction;
import com.syratec.cc.rec.FileExportRuleHolder;
import com.syratec.cc.rec.FileExportRuleHolderUtil;
import com.syratec.datamodel.impl.FileExportQueueTableImpl;
import com.syratec.datamodel.impl.RecordingTableImpl;
import com.syratec.datamodel.impl.VoicemailTableImpl;
import com.syratec.filetransfer.common.CongestionControl;
import com.syratec.inf.DBInfo;
import com.syratec.inf.SecureValue;
import com.syratec.inf.SqlUtil;
import com.syratec.inf.cdr.impl.CDRUtil;
import com.syratec.inf.cdr.interfaces.CallType;
import com.syratec.inf.cdr.interfaces.ParticipantType;
import com.syratec.inf.crm.CRMTableImpl;
import com.syratec.inf.ejb.LocalHomes;
import com.syratec.inf.fileTransfer.interfaces.FilesExchange;
import com.syratec.inf.interfaces.CRMFieldDataType;
import com.syratec.inf.interfaces.CRMFieldInfo;
import com.syratec.inf.interfaces.CRMFieldInfoLight;
import com.syratec.inf.interfaces.CRMTable;
import com.syratec.inf.interfaces.DBCon;
import com.syratec.inf.interfaces.FileExportRuleValue;
import com.syratec.inf.interfaces.InfException;
import com.syratec.inf.interfaces.PartitionLocal;
import com.syratec.inf.recording.export.interfaces.CallVariable;
import com.syratec.inf.recording.export.interfaces.FilenamePattern;
import com.syratec.inf.recording.export.interfaces.FilenamePatternItem;
import com.syratec.inf.report.server.ReportDataSourceBase;
import com.syratec.util.CustomerLocalHomes;
import com.syratec.util.FlagsUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import javax.ejb.FinderException;
import javax.naming.NamingException;
import javax.xml.bind.JAXBException;

import org.jboss.logging.Logger;

/**
 * Counters and caches are plain fields without locking; only the destination set and the interrupt
 * flag are built for access from several threads.
 */
public class FileExportReProcessor implements Runnable {
	public static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
	/**
	 * Label placed before the five counters in getDiagnostic, in the same order they are appended.
	 */
	protected static final String DIAGNOSTIC_HEADER = " calls/recs/filtered/dst/notified ";
	/**
	 * Rule name that makes getCAVsInUse select every CAV of the domain instead of only those the
	 * rule references.
	 */
	protected static final String TEST_ALL_CAVS = "TEST_ALL_CAVS";

	/**
	 * Default ruleId of the single-argument constructor.
	 */
	protected static final long ALL_ENABLED_RULE_ID = 0L;
	/**
	 * runId of the first two constructors; isRunNeeded then checks for entries queued with run 0,
	 * and process() skips the run record update because that needs a runId above 0.
	 */
	protected static final long REALTIME_RUN_ID = 0L;

	private static final Logger LOG = Logger.getLogger(FileExportReProcessor.class);

	// static procedure parameters
	private final long domainId;
	private final long ruleId;
	private final long runId;
	/**
	 * Millisecond values compared with session.create_time; when both are 0, as the first two
	 * constructors set them, run() processes no window at all.
	 */
	private final long startTs;
	private final long endTs;

	// cached info about session
	private Long accountId = null;
	/**
	 * Filled by init() or init1(); every lazy getter and SQL builder reads them, so one of those
	 * must run first.
	 */
	private Long tenantId = null;
	private DBInfo dbInfo = null;

	// provide hooks into transaction processing
	private FileExportReNotification fileExportReNotification = null;

	/**
	 * The lazily built objects below are kept for the life of the instance, so successive windows
	 * of run() reuse the same rule holder, tables and CAV and CRM field caches; the matching
	 * setters replace them.
	 */
	private FileExportRuleHolder fileExportRuleHolder = null;
	private RecordingTableImpl recordingTable = null;
	private CRMTable crmTable = null;
	private ObjectStorage<CAVFullValue> objectStorageCAVFullValue = null;
	private ObjectStorage<CRMFieldInfoLight> objectStorageCRMFieldInfoLight = null;
	private FileExportConfigExtractorTwo fileExportConfigExtractorTwo = null;
	private FileExportQueueTableImpl fileExportQueueTable = null;

	// support step processing
	private long stepMs = 60L * 60L * 1000L; // 1h

	// Cached SQL queries per WHERE clause to avoid regenerating them
	private final Map<String, String> callLogDataSQL = new HashMap<>();

	// support statistical feedback
	private final long initTs;
	/**
	 * Set when the rule holder is built and after each CDR selection; 0 means not yet, which
	 * getStatMessage prints as '-'.
	 */
	private long ruleHolderTs = 0L;
	private long cdrSelectTs = 0L;
	/**
	 * Counters accumulate over every process() call of this instance and are never reset between
	 * windows.
	 */
	private int nCalls = 0;
	private int nRecs = 0;
	private int nFiltered = 0;
	private int nDst = 0;
	private int nNotified = 0;
	private int nErrors = 0;

	/**
	 * volatile so that interrupt() called from another thread is seen by the loop in run().
	 */
	private volatile boolean isInterrupted = false;

	/**
	 * Looked up once by getFileExportRuleRunLocal and then reused.
	 */
	private FileExportRuleRunLocalHome fileExportRuleRunLocalHome = null;

	/**
	 * When null, process() queues entries without a next attempt time and records no destinations.
	 */
	private CongestionControl congestionControl;
	/**
	 * Destination ids of entries queued by process() while congestion control is set; forEach on a
	 * synchronized set holds its lock, so the iteration in resetCongestionControl does not
	 * interleave with adds.
	 */
	private final Set<Long> destinations = Collections.synchronizedSet(new HashSet<>());

	/**
	 * Set only by run() when an exception ends it; exec() and preview() leave it unchanged.
	 */
	private boolean isErroneous = false;

	/**
	 * Creates a processor for the given domain
	 * @param domainId for which file export shall be processed
	 */
	public FileExportReProcessor(long domainId) {
		// Start of the statistics clock that getStatMessage measures all phases from.
		initTs = System.currentTimeMillis();
		this.domainId = domainId;
		// Rule 0, run 0 and an empty time range, so run() only calls init() and the before and
		// after notifications.
		this.ruleId = ALL_ENABLED_RULE_ID;
		this.runId = REALTIME_RUN_ID;
		this.startTs = 0L;
		this.endTs = 0L;
	}

	/**
	 * Creates a processor for the given domain and rule
	 *
	 * @param domainId for which file export shall be processed
	 * @param ruleId   for which file export shall be processed
	 */
	public FileExportReProcessor(long domainId, long ruleId) {
		initTs = System.currentTimeMillis();
		this.domainId = domainId;
		// With startTs and endTs both 0, exec() selects only sessions whose create_time is exactly
		// 0.
		this.ruleId = ruleId;
		this.runId = REALTIME_RUN_ID;
		this.startTs = 0L;
		this.endTs = 0L;
	}

	/**
	 * Creates a processor for the given domain, rule, run and time range
	 *
	 * @param domainId  for which file export shall be processed
	 * @param ruleId    for which file export shall be processed
	 * @param runId     id of run
	 * @param startTs   for which time range start timestamps of calls shall be selected for processing
	 * @param endTs     for which time range end timestamps of calls shall be selected for processing
	 */
	public FileExportReProcessor(long domainId, long ruleId, long runId, long startTs, long endTs) {
		// Only this constructor gives run(), exec() and preview() a non-empty time range.
		initTs = System.currentTimeMillis();
		this.domainId = domainId;
		this.ruleId = ruleId;
		this.runId = runId;
		this.startTs = startTs;
		this.endTs = endTs;
	}

	/**
	 * Implements standard Java runnable interface
	 */
	@Override
	public void run() {
		// init() and beforeRun come before any window; an exception anywhere, including in init(),
		// skips all remaining windows.
		try {
			init();
			if (fileExportReNotification != null) {
				fileExportReNotification.beforeRun(this);
			}
			// Walks [startTs, endTs) in stepMs windows. Example with startTs 0 and endTs
			// 5,000,000: first window 0..3,599,999, second 3,600,000..5,000,000 after capping,
			// then ts0 7,200,000 ends the loop; windows don't overlap although selectCdrSessions
			// uses an inclusive BETWEEN.
			for (long ts0 = startTs; ts0 < endTs; ts0 += stepMs) {
				// Checked only before each window, so a window already started runs to its end.
				if (interrupted()) {
					if (fileExportReNotification != null) {
						fileExportReNotification.interrupted(this);
					}
					break;
				}
				// Last millisecond of the window, inclusive.
				long ts1 = ts0 + stepMs - 1L;
				if (ts1 > endTs) {
					ts1 = endTs;
				}
				// Each window reuses the cached queue table and rule holder, and the counters keep
				// growing across windows.
				long numProcessed = process(ts0, ts1, getFileExportQueueTable());
				if (fileExportReNotification != null) {
					fileExportReNotification.processed(this, ts0, ts1, numProcessed);
				}
			}
		} catch (Exception e) {
			// Marks the run as failed for isErroneous(); the exception is reported but not
			// rethrown.
			isErroneous = true;
			LOG.error("Exception in run() domainId=" + domainId + ", ruleId=" + ruleId + ", runId=" + runId, e);
			if (fileExportReNotification != null) {
				fileExportReNotification.error(this, e);
			}
		} finally {
			// afterRun fires after success, interruption and failure alike.
			if (fileExportReNotification != null) {
				fileExportReNotification.afterRun(this);
			}
		}
	}

	/**
	 * Collects parameters for scheduler run call
	 *
	 * @throws FinderException Exception if it can't find domain
	 */
	protected void init() throws FinderException {
		// The domain lookup runs when any of the three values is missing, so init1() with all
		// three set avoids it; a failing lookup throws FinderException.
		if (tenantId == null || accountId == null || dbInfo == null) {
			PartitionLocal partitionLocal = LocalHomes.getDomainHome(false).findByPrimaryKey(domainId).getPartition();
			tenantId = partitionLocal.getId();
			accountId = partitionLocal.getAccount().getId();
			dbInfo = partitionLocal.getDBInfo();
		}
	}

	/**
	 * Sets partition data directly, so init() does not look up the domain
	 *
	 * @param tenantId  of partition
	 * @param accountId of account
	 * @param dbInfo    of partition database
	 */
	protected void init1(Long tenantId, Long accountId, DBInfo dbInfo) {
		this.tenantId = tenantId;
		this.accountId = accountId;
		this.dbInfo = dbInfo;
	}

	/**
	 * Returns notification object receiving feedback about transaction processing
	 *
	 * @return instance of interface to be notified about events that occured during processing
	 */
	public FileExportReNotification getFileExportReNotification() {
		return fileExportReNotification;
	}

	/**
	 * Allows to set instance of notification interface object to receive feedback about transaction processing
	 *
	 * @param fileExportReNotification instance of interface to be notified about events that occurred during processing
	 *
	 * @return object
	 */
	public FileExportReProcessor setFileExportReNotification(FileExportReNotification fileExportReNotification) {
		this.fileExportReNotification = fileExportReNotification;
		return this;
	}

	protected long getDomainId() {
		return domainId;
	}

	protected long getRuleId() {
		return ruleId;
	}

	public long getRunId() {
		return runId;
	}

	/**
	 * process() reads this per entry, so it affects only entries queued after it is set.
	 */
	public void setCongestionControl(CongestionControl congestionControl) {
		this.congestionControl = congestionControl;
	}

	/**
	 * Requests interruption of processing
	 */
	protected void interrupt() {
		// Takes effect at the next window boundary in run(); process(), exec(), preview() and
		// export() never check it.
		isInterrupted = true;
	}

	/**
	 * Resets the next attempt timestamp for every destination queued by this processor.
	 */
	protected void resetCongestionControl() {
		// Without congestion control no destinations were recorded, so there is nothing to reset.
		if (congestionControl != null) {
			destinations.forEach(d -> congestionControl.resetNextAttemptTs(d));
		}
	}

	/**
	 * Checks if current thread was interrupted or somebody called interrupt()
	 *
	 * @return true when interrupted
	 */
	protected boolean interrupted() {
		// isInterrupted stays true once set, while Thread.interrupted() also clears the thread's
		// interrupt status when it reports it.
		return isInterrupted || Thread.interrupted();
	}

	/**
	 * Returns CAV cache
	 *
	 * @return CAV cache
	 */
	protected ObjectStorage<CAVFullValue> getObjectStorageCAVFullValue() {
		// Loads all CAVs of the domain on first use; needs tenantId from init() or init1().
		ObjectStorage<CAVFullValue> objectStorageCAVFullValue = this.objectStorageCAVFullValue;
		if (objectStorageCAVFullValue == null) {
			objectStorageCAVFullValue = new ObjectStorageImpl<>(ObjectType.CAV);
			objectStorageCAVFullValue.init(CAVUtil.getLocalHome(tenantId).findValuesByDomainId(domainId));
			this.objectStorageCAVFullValue = objectStorageCAVFullValue;
		}
		return objectStorageCAVFullValue;
	}

	/**
	 * Allows to provide defined CAV cache
	 *
	 * @param objectStorageCAVFullValue of CAVs to use for file export schedule
	 */
	protected void setObjectStorageCAVFullValue(ObjectStorage<CAVFullValue> objectStorageCAVFullValue) {
		this.objectStorageCAVFullValue = objectStorageCAVFullValue;
	}

	/**
	 * Returns CRM fields cache
	 *
	 * @return CRM fields cache
	 * @throws InfException in case of any problem with DB
	 */
	protected ObjectStorage<CRMFieldInfoLight> getObjectStorageCRMFieldInfoLight() throws InfException {
		ObjectStorage<CRMFieldInfoLight> objectStorageCRMFieldInfoLight = this.objectStorageCRMFieldInfoLight;
		if (objectStorageCRMFieldInfoLight == null) {
			// Built from the CRM table's light structure over a LinkedHashMap; getCRMQuery scans
			// its values for a matching id.
			objectStorageCRMFieldInfoLight = new ObjectStorageImpl<>(ObjectType.CRM_FIELD, new LinkedHashMap<>());
			objectStorageCRMFieldInfoLight.init(getCrmTable().getCRMStructureExtLight());
			this.objectStorageCRMFieldInfoLight = objectStorageCRMFieldInfoLight;
		}
		return objectStorageCRMFieldInfoLight;
	}

	/**
	 * Allows to provide modified CRM cache
	 *
	 * @param objectStorageCRMFieldInfoLight cache
	 */
	protected void setObjectStorageCRMFieldInfoLight(ObjectStorage<CRMFieldInfoLight> objectStorageCRMFieldInfoLight) {
		this.objectStorageCRMFieldInfoLight = objectStorageCRMFieldInfoLight;
	}

	/**
	 * Returns built up and cached rule holder
	 *
	 * @return rule holder
	 * @throws InfException    in case of any problem with DB
	 * @throws FinderException when the rule is not found
	 * @throws JAXBException   when the rule cannot be parsed
	 */
	protected FileExportRuleHolder getFileExportRuleHolder() throws InfException, FinderException, JAXBException {
		// Once built or injected, the holder is reused for every window; ruleHolderTs is set only
		// when it is built here.
		if (fileExportRuleHolder != null) {
			return fileExportRuleHolder;
		}
		// FinderException from this lookup propagates to the caller.
		FileExportRuleValue fileExportRuleValue = CustomerLocalHomes.getFileExportRuleLocalHome(tenantId).findByIdDomainId(ruleId, domainId).getFileExportRuleValue();

		// Field references of the rule and its filename patterns are resolved through both caches,
		// so those caches load before the holder is built.
		FileExportRuleHolder fileExportRuleHolder = FileExportRuleHolderUtil.getFileExportRuleHolder(fileExportRuleValue,
				fileExportRuleValue.getPatterns(),
				getObjectStorageCRMFieldInfoLight(),
				getObjectStorageCAVFullValue());
		this.fileExportRuleHolder = fileExportRuleHolder;

		ruleHolderTs = System.currentTimeMillis();

		return fileExportRuleHolder;
	}

	/**
	 * Allows to define the rule to use
	 *
	 * @param fileExportRuleHolder to use
	 */
	protected void setFileExportRuleHolder(FileExportRuleHolder fileExportRuleHolder) {
		this.fileExportRuleHolder = fileExportRuleHolder;
	}

	protected RecordingTableImpl getRecordingTableImpl() {
		// Needs tenantId and dbInfo; the instance is kept for all later recording fetches.
		RecordingTableImpl tbl = this.recordingTable;
		if (tbl == null) {
			tbl = new RecordingTableImpl(tenantId, dbInfo);
			this.recordingTable = tbl;
		}
		return tbl;
	}

	protected void setRecordingTableImpl(RecordingTableImpl recordingTable) {
		this.recordingTable = recordingTable;
	}

	protected CRMTable getCrmTable() throws InfException {
		CRMTable table = crmTable;
		if (table == null) {
			// createInstance may throw InfException; the same table serves getMainTableName,
			// getCRMQuery and every CDR extractor.
			table = CRMTableImpl.createInstance(tenantId, dbInfo);
			crmTable = table;
		}
		return table;
	}

	/**
	 * Allows inject custom crm table implementation
	 *
	 * @param crmTable custom crm table implementation
	 */
	protected void setCrmTable(CRMTable crmTable) {
		this.crmTable = crmTable;
	}

	/**
	 * Returns cached file export queue table
	 *
	 * @return file export queue table
	 */
	protected FileExportQueueTableImpl getFileExportQueueTable() {
		FileExportQueueTableImpl queueTable = this.fileExportQueueTable;
		if (queueTable == null) {
			// process() normally writes to this table; preview() passes an in-memory subclass
			// instead.
			queueTable = new FileExportQueueTableImpl(tenantId, dbInfo);
			this.fileExportQueueTable = queueTable;
		}
		return queueTable;
	}

	/**
	 * Allows to directly provide alternative file export queue table
	 *
	 * @param fileExportQueueTable to use
	 */
	protected void setFileExportQueueTable(FileExportQueueTableImpl fileExportQueueTable) {
		this.fileExportQueueTable = fileExportQueueTable;
	}

	/**
	 * Returns config requested for file export from session (CDR)
	 *
	 * @return config holder
	 */
	protected FileExportConfigExtractorTwo getFileExportConfigExtractorTwo() {
		FileExportConfigExtractorTwo fileExportConfigExtractorTwo = this.fileExportConfigExtractorTwo;
		if (fileExportConfigExtractorTwo == null) {
			// The extractor shares this processor's CAV cache, so a cache injected earlier is used
			// by both.
			fileExportConfigExtractorTwo = new FileExportConfigExtractorTwo(domainId, tenantId);
			fileExportConfigExtractorTwo.setObjectStorageCAVFullValue(getObjectStorageCAVFullValue());
			this.fileExportConfigExtractorTwo = fileExportConfigExtractorTwo;
		}
		return fileExportConfigExtractorTwo;
	}

	/**
	 * Allows to inject another files export config extractor implementation
	 *
	 * @param fileExportConfigExtractorTwo the extractor to employ
	 */
	protected void setFileExportConfigExtractorTwo(FileExportConfigExtractorTwo fileExportConfigExtractorTwo) {
		this.fileExportConfigExtractorTwo = fileExportConfigExtractorTwo;
	}

	private String getAcdCampaignSql() {
		// Smallest non-null campaign among the session's ACD participants; the last fallback for
		// the campaign id and for the campaign join.
		return "(select min(acd_part.campaign_fk) from " +
				CDRUtil.getPartTableName(accountId) + " acd_part WHERE acd_part.session_fk=session.id AND acd_part.participant_type_fk=" + ParticipantType.ACD.getId() + " AND acd_part.campaign_fk IS NOT NULL )";
	}

	private String getDnisSql() {
		// For outbound voicemail calls the DNIS is the largest voicemail number linked to the
		// session's participants, otherwise the PSTN DNIS; the PSTN details' call type wins over
		// the session's.
		return "IF(coalesce(pstn_details.cdr_call_type_fk,session.cdr_call_type_fk)=" + CallType.OUTBOUND_VM.getId() + "," +
				"(select max(vm.number) from `" + VoicemailTableImpl.getTableName(tenantId) + "` vm join account_" + accountId + "_cdr_participant_vms vms on vm.id=vms.voicemail_fk join " +
				"account_" + accountId + "_cdr_participant vmp on vmp.id=vms.participant_fk where vmp.session_fk=session.id), pstn_details.dnis )";
	}

	private String getAniSql() {
		// Counterpart of getDnisSql: inbound voicemail calls take the voicemail number, all others
		// the PSTN ANI.
		return "IF(coalesce(pstn_details.cdr_call_type_fk,session.cdr_call_type_fk)=" + CallType.INBOUND_VM.getId() + "," +
				"(select max(vm.number) from `" + VoicemailTableImpl.getTableName(tenantId) + "` vm join account_" + accountId + "_cdr_participant_vms vms on vm.id=vms.voicemail_fk join " +
				"account_" + accountId + "_cdr_participant vmp on vmp.id=vms.participant_fk where vmp.session_fk=session.id),pstn_details.ani)";
	}

	private String getNumberSql() {
		// Any voicemail type takes the voicemail processed by this session; inbound calls take the
		// ANI and every other type the DNIS.
		return "IF(coalesce(pstn_details.cdr_call_type_fk,session.cdr_call_type_fk) " +
				" IN (" + CallType.OUTBOUND_VM.getId() + ", " + CallType.INBOUND_VM.getId() + ", " + CallType.INTERNAL_VM.getId() + ")," +
				"(select max(vm.number) from `" + VoicemailTableImpl.getTableName(tenantId) + "` vm " + " where vm.processing_session_fk=session.id" +
				")," + "IF(coalesce(pstn_details.cdr_call_type_fk,session.cdr_call_type_fk)=" + CallType.INBOUND.getId() + ",pstn_details.ani,pstn_details.dnis))";
	}

	/**
	 * Maps system CAV ids to SQL expressions over the aliases joined in getMainTableName; the
	 * select methods use it to pick a column for each system CAV.
	 */
	private HashMap<Long, String> getReportToSystemCAVMap(String domainName) {
		HashMap<Long, String> reportToSystemCAVMap = new HashMap<>();

		reportToSystemCAVMap.put(SystemCAVGroup.CALL_SESSION_ID.getSystemId(), "session.session_guid");
		reportToSystemCAVMap.put(SystemCAVGroup.CALL_ID.getSystemId(), "session.id");
		// Call type of the PSTN details, falling back to the session's own when there are none.
		reportToSystemCAVMap.put(SystemCAVGroup.CALL_TYPE.getSystemId(), "IF(pstn_details.cdr_call_type_fk is NULL , session.cdr_call_type_fk, pstn_details.cdr_call_type_fk)");

		reportToSystemCAVMap.put(SystemCAVGroup.CALL_TYPE_NAME.getSystemId(), "cdr_call_type.name");

		// First non-null campaign of PSTN, agent and text participants, then the ACD fallback; the
		// campaign join uses the same expression, so id and name describe one campaign.
		reportToSystemCAVMap.put(SystemCAVGroup.CALL_CAMPAIGN_ID.getSystemId(), "COALESCE(pstn_part.campaign_fk, agent_part.campaign_fk, text_part.campaign_fk, " + getAcdCampaignSql() + ")");
		// A campaign whose row no longer exists appears as '[Deleted]'.
		reportToSystemCAVMap.put(SystemCAVGroup.CALL_CAMPAIGN_NAME.getSystemId(), "COALESCE(campaign.name,'[Deleted]')");

		reportToSystemCAVMap.put(SystemCAVGroup.CALL_ANI.getSystemId(), getAniSql());
		reportToSystemCAVMap.put(SystemCAVGroup.CALL_DNIS.getSystemId(), getDnisSql());
		reportToSystemCAVMap.put(SystemCAVGroup.CALL_DISPOSITION_ID.getSystemId(), "session.disposition_fk");
		reportToSystemCAVMap.put(SystemCAVGroup.CALL_DISPOSITION_NAME.getSystemId(), "COALESCE(d.name,'[Deleted]')");
		// PSTN length from the billing times, or the text session length when there are no PSTN
		// details.
		reportToSystemCAVMap.put(SystemCAVGroup.CALL_LENGTH.getSystemId(), "COALESCE(pstn_details.bill_end_time-pstn_details.bill_start_time+499, text_details.end_time - text_details.start_time + 499)");
		reportToSystemCAVMap.put(SystemCAVGroup.CALL_HANDLE_TIME.getSystemId(), "pstn_details.talk_duration+pstn_details.hold_duration+pstn_details.park_duration+pstn_details.consult_duration+pstn_details.acw_duration");
		// create_time is in milliseconds; dividing by 1000.0 gives epoch seconds, and the result
		// is shifted from the database system time zone to GMT.
		reportToSystemCAVMap.put(SystemCAVGroup.CALL_START_TIMESTAMP.getSystemId(), "convert_tz(from_unixtime(session.create_time / 1000.0), 'System', 'GMT')");
		// End time is the start plus the same length expression used for CALL_LENGTH.
		reportToSystemCAVMap.put(SystemCAVGroup.CALL_END_TIMESTAMP.getSystemId(), "convert_tz(from_unixtime((session.create_time + COALESCE(pstn_details.bill_end_time-pstn_details.bill_start_time+499, text_details.end_time - text_details.start_time + 499)) / 1000.0), 'System', 'GMT')");

		reportToSystemCAVMap.put(SystemCAVGroup.CALL_SKILL_ID.getSystemId(), "session.user_group_fk");
		reportToSystemCAVMap.put(SystemCAVGroup.CALL_SKILL_NAME.getSystemId(), "user_group.name");

		reportToSystemCAVMap.put(SystemCAVGroup.CALL_QUEUE_TIME.getSystemId(), "COALESCE(pstn_details.queue_duration,acd_details.duration)");
		reportToSystemCAVMap.put(SystemCAVGroup.CALL_HOLD_TIME.getSystemId(), "pstn_details.hold_duration");
		reportToSystemCAVMap.put(SystemCAVGroup.CALL_PARK_TIME.getSystemId(), "pstn_details.park_duration");

		final String minuteRateSql = "coalesce(pstn_billing.minute_rate, pstn_details.minute_rate)";
		final String amountSql = "coalesce(pstn_billing.amount, pstn_details.amount, 0)";
		// Stored bill time when present, else derived in ms from amount and per-minute rate.
		// Example: amount 0.50 at rate 0.25 gives ROUND(0.50/0.25*60)=120 seconds, so 120000; a
		// zero or NULL rate gives 0.
		reportToSystemCAVMap.put(SystemCAVGroup.CALL_BILL_TIME.getSystemId(), "coalesce(pstn_billing.bill_time, " +
				"IF(" + minuteRateSql + ">0,ROUND(" + amountSql + "/" + minuteRateSql + "*60)*1000,0))");

		reportToSystemCAVMap.put(SystemCAVGroup.CALL_NUMBER.getSystemId(), getNumberSql());

		// Constant for this processor's domain, selected as a literal.
		reportToSystemCAVMap.put(SystemCAVGroup.CALL_DOMAIN_ID.getSystemId(), String.valueOf(domainId));
		// The domain name is escaped and quoted so it is selected as a string literal.
		reportToSystemCAVMap.put(SystemCAVGroup.CALL_DOMAIN_NAME.getSystemId(), "'" + SqlUtil.escapeSQL(domainName) + "'");
		reportToSystemCAVMap.put(SystemCAVGroup.CUSTOMER_CRM_ID.getSystemId(), "session.crm_fk");

		reportToSystemCAVMap.put(SystemCAVGroup.AGENT_ID.getSystemId(), "session.disposition_user_fk");
		reportToSystemCAVMap.put(SystemCAVGroup.AGENT_USER_NAME.getSystemId(), "COALESCE(u.name,'[Deleted]')");
		// An empty full name becomes NULL.
		reportToSystemCAVMap.put(SystemCAVGroup.AGENT_FULL_NAME.getSystemId(), "nullif(u.full_name,'')");

		return reportToSystemCAVMap;
	}

	private String getMainTableName() throws InfException {

		// Every join is a LEFT JOIN, so a session stays in the result even without matching rows.
		// Which agent participant is joined depends on the call type: flag tests for most calls,
		// the initial agent for internal and preview calls, two flag tests for voicemail; for
		// internal calls a second, non-initial agent is joined as destination.
		StringBuilder result = new StringBuilder()
				.append('`').append(CDRUtil.getSessionTableName(accountId)).append("` session")
				.append(" LEFT JOIN `").append(CDRUtil.getPartTableName(accountId)).append("` pstn_part ")
				.append("ON pstn_part.session_fk=session.id")
				.append(" and pstn_part.participant_type_fk=").append(ParticipantType.PSTN.getId())
				.append(" LEFT JOIN `").append(CDRUtil.getPSTNTableName(accountId)).append("` pstn_details ")
				.append("ON pstn_details.participant_fk=pstn_part.id")
				.append(" LEFT JOIN `").append(CDRUtil.getPartTableName(accountId)).append("` text_part ")
				.append("ON text_part.session_fk=session.id")
				.append(" and text_part.participant_type_fk=").append(ParticipantType.TEXT.getId())
				.append(" LEFT JOIN `").append(CDRUtil.getTextTableName(accountId)).append("` text_details ")
				.append("ON text_details.participant_fk=text_part.id")
				.append(" LEFT JOIN `").append(CDRUtil.getSessionTableName(accountId)).append("` parent_session ")
				.append("ON parent_session.id=session.parent_session_fk")
				.append(" LEFT JOIN ").append(CDRUtil.getPartTableName(accountId)).append(" agent_part ")
				.append("ON session.id=agent_part.session_fk")
				.append(" AND agent_part.participant_type_fk=").append(ParticipantType.AGENT.getId())
				.append(" AND (")
				.append("(session.cdr_call_type_fk NOT IN (").append(CallType.INTERNAL.getId()).append(",").append(CallType.INBOUND_VM.getId()).append(",").append(CallType.OUTBOUND_VM.getId()).append(",").append(CallType.INTERNAL_VM.getId()).append(") AND (")
				.append("coalesce(pstn_details.cdr_call_type_fk,0)!=").append(CallType.THIRDPARTY_TRANSFER.getId())
				.append(" OR ")
				.append("pstn_part.flags&").append(1073741824L).append(">0")
				.append(") AND (")
				.append("agent_part.flags&").append(32L).append(">0")
				.append(")")
				.append(") OR ")
				.append("( session.cdr_call_type_fk IN (").append(CallType.INTERNAL.getId()).append(",").append(CallType.PREVIEW.getId()).append(") ")
				.append("AND agent_part.is_initial=1 ) OR ")
				.append("( session.cdr_call_type_fk IN (").append(CallType.INBOUND_VM.getId()).append(",").append(CallType.OUTBOUND_VM.getId()).append(",").append(CallType.INTERNAL_VM.getId()).append(") ")
				.append("and ")
				.append("agent_part.flags&").append(32L).append(">0 ")
				.append("and ")
				.append("agent_part.flags&").append(65536L).append(">0)")
				.append(")")
				.append(" LEFT JOIN `").append(CDRUtil.getAgentTableName(accountId)).append("` agent_details ")
				.append("ON agent_details.participant_fk=agent_part.id")
				.append(" LEFT JOIN `").append(CDRUtil.getPartTableName(accountId)).append("` dest_agent_part ")
				.append("ON session.id=dest_agent_part.session_fk")
				.append(" AND dest_agent_part.id != agent_part.id ")
				.append(" AND session.cdr_call_type_fk=" + CallType.INTERNAL.getId())
				.append(" AND dest_agent_part.participant_type_fk=" + ParticipantType.AGENT.getId())
				.append(" AND dest_agent_part.is_initial=0")
				.append(" AND " + ReportDataSourceBase.createFlagNotSetSql("dest_agent_part.flags", 9))
				.append(" AND " + ReportDataSourceBase.createFlagNotSetSql("dest_agent_part.flags", 6))
				.append(" LEFT JOIN `").append(CDRUtil.getAgentTableName(accountId)).append("` dest_agent_details ")
				.append("ON dest_agent_details.participant_fk=dest_agent_part.id")
				.append(" LEFT JOIN `").append(getCrmTable().getTableName()).append("` CRM ")
				.append(" ON session.crm_fk = CRM.id")
				.append(" LEFT JOIN `").append(CDRUtil.getAcdTableName(accountId)).append("` acd_details ")
				.append("ON acd_details.session_fk=session.id and acd_details.user_group_fk=session.user_group_fk and session.cdr_call_type_fk in (").append(CallType.INTERNAL_SKILL.getId())
				.append(",").append(CallType.INBOUND_VM.getId())
				.append(",").append(CallType.INTERNAL_VM.getId())
				.append(",").append(CallType.OUTBOUND_VM.getId())
				.append(")")
				.append(" LEFT JOIN `").append(CDRUtil.getSessionWorksheetTableName(accountId)).append("` t ")
				.append("ON t.session_fk=session.id AND t.campaign_fk=pstn_part.campaign_fk")
				.append(" LEFT JOIN `account_").append(accountId).append("_cdr_billing` pstn_billing ")
				.append("ON pstn_part.id=pstn_billing.participant_fk")
				.append(" LEFT JOIN cdr_call_type ON cdr_call_type.id=IF(pstn_details.cdr_call_type_fk is NULL , session.cdr_call_type_fk, pstn_details.cdr_call_type_fk)")
				.append(" LEFT JOIN pd_disposition d ON d.id=session.disposition_fk")
				.append(" LEFT JOIN user_group ON user_group.id=session.user_group_fk")
				.append(" LEFT JOIN user_cust u ON u.id=session.disposition_user_fk")
				.append(" LEFT JOIN pd_campaign campaign on COALESCE(pstn_part.campaign_fk, agent_part.campaign_fk, text_part.campaign_fk, " + getAcdCampaignSql() + ")=campaign.id");
		return result.toString();
	}

	/**
	 * Builds the call log data query once per WHERE clause and caches it
	 */
	protected String getCallLogDataSQL(HashMap<Long, String> reportToSystemCAVMap, String where) throws InfException {
		// Return cached SQL if already generated
		String cachedSQL = callLogDataSQL.get(where);
		// The SQL is built on the first call for each WHERE clause and reused, and the CAV columns
		// of later calls with that clause are ignored. selectCdrSessions and selectCdrSession use
		// different clauses, so each keeps its own query with its own CAV columns.
		if (cachedSQL != null) {
			return cachedSQL;
		}

		// Three fixed columns come first, then one 'cavId<id>' column per mapped CAV, then
		// session.id last so each CAV column can end with a comma.
		StringBuilder sb = new StringBuilder("SELECT " +
				"session.session_guid, " +
				"session.disposition_fk, " +
				"session.crm_fk, ");

		for (Map.Entry<Long, String> e : reportToSystemCAVMap.entrySet()) {
			// CAVs mapped to null get no column; fetchAttachedVariables skips the same entries, so
			// its aliases line up with this query.
			if (e.getValue() != null) {
				sb.append(e.getValue()).append(" as 'cavId").append(e.getKey()).append("',");
			}
		}

		sb.append(" session.id ")
				.append("FROM ").append(getMainTableName()).append(" ")
				.append(" WHERE ").append(where).append(" ")
				.append(" AND EXISTS (SELECT r.id FROM `").append(RecordingTableImpl.getTableName(tenantId)).append("` r WHERE r.session_fk=session.id LIMIT 1)");

		final String sql = sb.toString();

		LOG.debug("getCallLogDataSQL() sql = " + sql);
		this.callLogDataSQL.put(where, sql);
		return sql;
	}

	protected String getCCFQuery(long id) {
		// Correlated subquery for a CCF value; the id in the alias keeps several such subqueries
		// apart. Example: id 12 reads ccf12.value where ccf12.ccf_fk=12.
		return "(SELECT value FROM `account_" + accountId + "_cdr_ccf` ccf" + id + " WHERE ccf" + id + ".session_fk=session.id AND ccf" + id + ".ccf_fk=" + id + ")";
	}

	protected String getCRMQuery(CAVFullValue fcav) throws InfException {
		// Linear scan for the CRM field whose id equals the CAV's system id; null when none
		// matches or its full info is missing, and the CAV then gets no column.
		for (CRMFieldInfoLight crmFieldInfoLight : getObjectStorageCRMFieldInfoLight().getValues()) {
			if (crmFieldInfoLight.getId().equals(fcav.getSystemId())) {
				CRMFieldInfo crmFieldInfo = getCrmTable().getFieldInfoById(crmFieldInfoLight.getId());
				if (crmFieldInfo != null) {
					int type = crmFieldInfo.getType();
					// Phone fields read the first matching row of the CRM numbers table, all other
					// types the CRM data table, both keyed by the field's type value.
					if (CRMFieldDataType.PHONE.equals(crmFieldInfoLight.getDataType())) {
						return "(select number from `partition_" + tenantId + "_crm_numbers` n" + type + " where n" + type + ".crm_fk=session.crm_fk and n" + type + ".type=" + type + " limit 1)";
					} else {
						return "(select data from `partition_" + tenantId + "_crm_data` d" + type + " where d" + type + ".crm_fk=session.crm_fk and d" + type + ".type=" + type + " limit 1)";
					}
				}
			}
		}
		return null;
	}

	protected Collection<CAVFullValue> getCAVsInUse(FileExportRuleHolder ruleHolder) {
		// A null holder, as selectCdrSession passes, or the TEST_ALL_CAVS rule name selects every
		// CAV of the domain.
		if (ruleHolder == null || TEST_ALL_CAVS.equals(ruleHolder.getName())) {
			return getObjectStorageCAVFullValue().getValues();
		}
		// A set, so a CAV used in both the filter and a pattern is selected once.
		HashSet<CAVFullValue> result = new HashSet<>();
		// Only conditions whose left side is a CAV alias count; ids unknown to the cache are
		// dropped.
		for (CrmCriteriaCondition condition : ruleHolder.getFilter().getConditions()) {
			if (condition != null && (condition.leftValue instanceof QueryCavFieldAlias)) {
				CAVFullValue cav = getObjectStorageCAVFullValue().findById(((QueryCavFieldAlias) condition.leftValue).getFieldId());
				if (cav != null) {
					result.add(cav);
				}
			}
		}
		// Filename pattern items that are call variables add their CAV as well.
		for (FileExportPatternHolder pattern : ruleHolder.getFileExportPatterns()) {
			for (FilenamePatternItem item : pattern.getFilenamePattern().getItems()) {
				if ((item instanceof CallVariable) && ((CallVariable) item).getVariable() != null) {
					CAVFullValue cav = getObjectStorageCAVFullValue().findById(((CallVariable) item).getVariable().getId());
					if (cav != null) {
						result.add(cav);
					}
				}
			}
		}
		return result;
	}

	protected Connection getCustomerConnection() throws NamingException, SQLException {
		// A new connection on each call; callers close it through try-with-resources.
		return DBCon.getCustomerConnection(dbInfo);
	}

	protected ArrayList<FileExportCDRExtractorTwo> selectCdrSessions(long ts0, long ts1, FileExportRuleHolder ruleHolder, FileExportConfigExtractorTwo fileExportConfigExtractorTwo) throws InfException, NamingException, SQLException, FinderException {
		// BE CAREFUL about this 'SQL injection'
		HashMap<Long, String> reportToSystemCAVMap = getReportToSystemCAVMap(getFileExportConfigExtractorTwo().getDomainName());
		HashMap<Long, String> cavToReportMap = new HashMap<>();
		HashMap<Long, Boolean> cavIdToSecureMap = new HashMap<>();
		for (CAVFullValue cavFullValue : getCAVsInUse(ruleHolder)) {
			// Resolution order is known system mapping, then CCF subquery, then CRM subquery, then
			// an unmapped system CAV, which stays null; every CAV gets a secure flag even without
			// a column.
			if (cavFullValue.getSystemId() != null && reportToSystemCAVMap.containsKey(cavFullValue.getSystemId())) {
				cavToReportMap.put(cavFullValue.getId(), reportToSystemCAVMap.get(cavFullValue.getSystemId()));
			} else if (cavFullValue.isCCF()) {
				cavToReportMap.put(cavFullValue.getId(), getCCFQuery(cavFullValue.getId()));
			} else if (cavFullValue.isCRM()) {
				cavToReportMap.put(cavFullValue.getId(), getCRMQuery(cavFullValue));
			} else if (cavFullValue.isSystem()) {
				// system CAV without a known mapping, no column is selected for it
				cavToReportMap.put(cavFullValue.getId(), reportToSystemCAVMap.get(cavFullValue.getSystemId()));
			}
			cavIdToSecureMap.put(cavFullValue.getId(), cavFullValue.isSecure());
		}

		// Cached per WHERE text, so later windows reuse the query built in the first one; both
		// placeholders are window bounds and BETWEEN includes them.
		final String sql = getCallLogDataSQL(cavToReportMap, "session.create_time BETWEEN ? AND ?");
		final ArrayList<FileExportCDRExtractorTwo> cdrs = new ArrayList<>();
		try (Connection conn = getCustomerConnection(); PreparedStatement st = conn.prepareStatement(sql)) {
			st.setLong(1, ts0);
			st.setLong(2, ts1);
			try (ResultSet rs = st.executeQuery()) {
				while (rs.next()) {
					long sessionId = rs.getLong("id");
					// Each session gets its own extractor sharing this processor's CRM table and
					// config extractor.
					FileExportCDRExtractorTwo cdr = new FileExportCDRExtractorTwo(sessionId, accountId, domainId, tenantId, getCrmTable(), fileExportConfigExtractorTwo);
					cdr.setCallAttachedVariables(fetchAttachedVariables(rs, cavToReportMap, cavIdToSecureMap));
					// getLong returns 0 when crm_fk is NULL.
					cdr.setCrmId(rs.getLong("crm_fk"));
					cdrs.add(cdr);
				}
			}
		}

		// Marks the end of selection for getStatMessage and is overwritten on every window.
		cdrSelectTs = System.currentTimeMillis();
		return cdrs;
	}

	/*
	 * Selects a single CDR session by id with all CAVs of the domain, or null if it is not found.
	 */
	protected FileExportCDRExtractorTwo selectCdrSession(long sessionId, FileExportConfigExtractorTwo fileExportConfigExtractorTwo) throws InfException, NamingException, SQLException, FinderException {
		// BE CAREFUL about this 'SQL injection'
		HashMap<Long, String> reportToSystemCAVMap = getReportToSystemCAVMap(getFileExportConfigExtractorTwo().getDomainName());
		HashMap<Long, String> cavToReportMap = new HashMap<>();
		HashMap<Long, Boolean> cavIdToSecureMap = new HashMap<>();
		// A null rule holder makes getCAVsInUse return all CAVs of the domain.
		for (CAVFullValue cavFullValue : getCAVsInUse(null)) {
			if (cavFullValue.getSystemId() != null && reportToSystemCAVMap.containsKey(cavFullValue.getSystemId())) {
				cavToReportMap.put(cavFullValue.getId(), reportToSystemCAVMap.get(cavFullValue.getSystemId()));
			} else if (cavFullValue.isCCF()) {
				cavToReportMap.put(cavFullValue.getId(), getCCFQuery(cavFullValue.getId()));
			} else if (cavFullValue.isCRM()) {
				cavToReportMap.put(cavFullValue.getId(), getCRMQuery(cavFullValue));
			} else if (cavFullValue.isSystem()) {
				// system CAV without a known mapping, no column is selected for it
				cavToReportMap.put(cavFullValue.getId(), reportToSystemCAVMap.get(cavFullValue.getSystemId()));
			}
			cavIdToSecureMap.put(cavFullValue.getId(), cavFullValue.isSecure());
		}

		// A WHERE text different from selectCdrSessions gives this lookup its own cached query.
		final String sql = getCallLogDataSQL(cavToReportMap, "session.id = ?");
		try (Connection conn = getCustomerConnection(); PreparedStatement st = conn.prepareStatement(sql)) {
			st.setLong(1, sessionId);
			try (ResultSet rs = st.executeQuery()) {
				// Only the first row is read; a session without any recording also yields null,
				// since the query requires one.
				if (rs.next()) {
					long sesId = rs.getLong("id");
					FileExportCDRExtractorTwo cdr = new FileExportCDRExtractorTwo(sesId, accountId, domainId, tenantId, getCrmTable(), fileExportConfigExtractorTwo);
					cdr.setCallAttachedVariables(fetchAttachedVariables(rs, cavToReportMap, cavIdToSecureMap));
					cdr.setCrmId(rs.getLong("crm_fk"));
					return cdr;
				}
			}
		}

		return null;
	}

	protected Map<Long, SecureValue> fetchAttachedVariables(ResultSet rs, HashMap<Long, String> cavToReportMap, HashMap<Long, Boolean> cavIdToSecureMap) throws SQLException {
		HashMap<Long, SecureValue> callAttachedVariables = new HashMap<>();
		for (Map.Entry<Long, String> e : cavToReportMap.entrySet()) {
			if (e.getValue() != null) {
				// Each value is wrapped as a SecureValue with that CAV's secure flag; the column
				// label matches the alias written by getCallLogDataSQL.
				callAttachedVariables.put(e.getKey(), SecureValue.create(cavIdToSecureMap.get(e.getKey()), rs.getString("cavId" + e.getKey())));
			}
		}
		return callAttachedVariables;
	}

	/**
	 * Builds a query finding any of the given recordings linked to a queue entry of one run.
	 * Example: recordings 7 and 9 give 'rfe.recording_fk in (7,9)'; the caller binds the run id to
	 * the placeholder.
	 */
	private String sqlRunCompleted(List<RecordingValue> recordings, long runId) {
		StringBuilder sb = new StringBuilder();
		int i = 0;
		for (RecordingValue recordingValue : recordings) {
			if (i > 0) {
				sb.append(",");
			}
			sb.append(recordingValue.getId());
			i++;
		}
		return new StringBuilder()
				.append("SELECT rfe.recording_fk FROM ")
				.append("`partition_").append(tenantId).append("_recording_file_export` rfe ")
				.append("    INNER JOIN `partition_").append(tenantId).append("_file_export_queue` feq on rfe.file_export_queue_fk=feq.id ")
				.append("  WHERE rfe.recording_fk in (").append(sb).append(") AND feq.run_fk=?")
				.append(" LIMIT 1").toString();
	}

	protected boolean isRunNeeded(List<RecordingValue> recordings) throws NamingException, SQLException {

		// No recordings means nothing to export for the session.
		if (recordings == null || recordings.isEmpty()) {
			return false;
		}

		// With recordings present, a negative run id returns true without querying.
		if (runId < 0) {
			return true;
		}

		final String sql = sqlRunCompleted(recordings, runId);
		try (Connection conn = getCustomerConnection(); PreparedStatement st = conn.prepareStatement(sql)) {
			st.setLong(1, runId);
			try (ResultSet rs = st.executeQuery()) {
				// True when none of the recordings is queued under this run yet; one already
				// queued recording makes the whole session skip, so repeating a run doesn't queue
				// it again.
				return !rs.next();
			}
		}
	}


	/**
	 * Dry run of the whole range in a single process() call, with a queue table that writes one
	 * CSV line per entry instead of storing it; errors are logged and their message appended to
	 * the output.
	 */
	public String preview(boolean header) throws FinderException {
		final StringBuilder sb = new StringBuilder();
		if (header) {
			sb.append("DestinationId").append(",").append("Stitched").append(",").append("File").append("\n");
		}

		try {
			init();
			FileExportQueueTableImpl fileExportQueueTableImpl = new FileExportQueueTableImpl(tenantId, dbInfo) {
				@Override
				public long add(FileExportQueueValue fileExportQueueValue) throws SQLException, NamingException {
					// The Stitched column carries the entry's file type; the returned 0 is ignored
					// by process().
					sb.append(fileExportQueueValue.getFtpDestinationId()).append(",");
					sb.append(fileExportQueueValue.getFileType()).append(",");
					sb.append(fileExportQueueValue.getRemoteFile()).append("\n");
					return 0L;
				}
			};
			// Not split into hourly windows; congestion control, when set, still records
			// destinations and computes next attempt times.
			process(startTs, endTs, fileExportQueueTableImpl);
		} catch (JAXBException | InfException | NamingException | SQLException | FinderException e) {
			LOG.error("Exception in preview() domainId= " + domainId + ", ruleId=" + ruleId, e);
			sb.append(e.getMessage());
		} catch (RuntimeException re) {
			LOG.error("RuntimeException in preview() domainId= " + domainId + ", ruleId=" + ruleId, re);
			sb.append(re.getMessage());
		}
		LOG.info("preview(" + startTs + ", " + endTs + ") " + getStatMessage());
		return sb.toString();
	}

	/**
	 * Executes recording scheduler
	 *
	 * @return number of actions generated
	 */
	public long exec() throws InfException, JAXBException, SQLException, NamingException, FinderException {
		// Like preview() but writing to the real queue table; the whole range is one window and
		// exceptions propagate.
		init();
		return process(startTs, endTs, getFileExportQueueTable());
	}

	public String printRule() {
		StringBuilder sb = new StringBuilder();
		try {
			// Builds the rule holder if needed, which also loads both caches.
			FileExportRuleHolder ruleHolder = getFileExportRuleHolder();
			sb.append("id=").append(ruleHolder.getId() + "\n");
			sb.append("name=" + ruleHolder.getName() + "\n");
			sb.append("conditionGrouping =" + ruleHolder.getFilter().getFilterExpression() + "\n");
			sb.append("getConditions =" + ruleHolder.getFilter().getConditions() + "\n");
			for (FileExportPatternHolder fileExportPatternHolder : ruleHolder.getFileExportPatterns()) {
				sb.append("pattern id =" + fileExportPatternHolder.getId() + "\n");
				sb.append("pattern =" + fileExportPatternHolder.getFilenamePattern().getItems() + "\n");
            }
		} catch (InfException | FinderException | JAXBException e) {
			LOG.error("Exception in printRule() domainId= " + domainId + ", ruleId=" + ruleId, e);
			return e.toString();
		}
		return sb.toString();
	}

	/**
	 * Returns the number as text, or the placeholder when the test fails.
	 */
	private String iff(boolean test, long value, String otherwise) {
		if (test) {
			return String.valueOf(value);
		}
		return otherwise;
	}

	protected String getDiagnostic() {
		// Example: 3 calls, 5 recordings, 1 filtered, 4 destinations and 2 notified give '
		// calls/recs/filtered/dst/notified 3/5/1/4/2'.
		return DIAGNOSTIC_HEADER + nCalls + "/" + nRecs + "/" + nFiltered + "/" + nDst + "/" + nNotified;
	}

	protected String getStatMessage() {
		// Phases are rule holder build, CDR selection and the time since the last selection.
		// Example: initTs 1000, ruleHolderTs 1200, cdrSelectTs 1500 and now 1600 give
		// '200/300/100'; with an injected rule holder, selection is measured from initTs.
		final StringBuilder sb = new StringBuilder(128)
				.append("domainId=").append(domainId).append(" ")
				.append("ruleId=").append(ruleId).append(" ")
				.append("runId=").append(runId).append(" ")
				.append("ent/select/filter ")
				.append(iff(ruleHolderTs > 0L, ruleHolderTs - initTs, "-")).append('/')
				.append(iff(cdrSelectTs > 0L, (cdrSelectTs - ((ruleHolderTs > 0L) ? ruleHolderTs : initTs)), "-")).append('/')
				.append(iff(cdrSelectTs > 0L, (System.currentTimeMillis() - cdrSelectTs), "-")).append(" ms count")
				.append(getDiagnostic())
				.append(" total ").append(System.currentTimeMillis() - initTs).append(" ms");
		if (nErrors > 0) {
			sb.append(" error(s) ").append(nErrors);
		}
		return sb.toString();
	}

	/**
	 * process(), export() and updateRemoteFilename() all obtain their action here, so a subclass
	 * can supply a different one.
	 */
	protected FileExportRuleAction getFileExportRuleAction(List<RecordingValue> recordings, FileExportCDRExtractorTwo call, FileExportConfigExtractorTwo fileExportConfigExtractorTwo) {
		return new FileExportRuleAction(recordings, call, fileExportConfigExtractorTwo);
	}

	/**
	 * The rule holder and config extractor come from the caches, and the sessions from one query
	 * over [startTs, endTs], both ends inclusive.
	 */
	private long process(long startTs, long endTs, FileExportQueueTableImpl fileExportQueueTable) throws InfException, JAXBException, SQLException, NamingException, FinderException {
		LOG.debug("process(" + startTs + ", " + endTs + ") ruleId=" + ruleId + ", runId=" + runId + " entering");
		long n = 0L;
		FileExportRuleHolder ruleHolder = getFileExportRuleHolder();
		FileExportConfigExtractorTwo fileExportConfigExtractorTwo = getFileExportConfigExtractorTwo();
		ArrayList<FileExportCDRExtractorTwo> cdrSessions = selectCdrSessions(startTs, endTs, ruleHolder, fileExportConfigExtractorTwo);

		for (FileExportCDRExtractorTwo cdrSession : cdrSessions) {
			// Recordings of the session in creation order, one query per session.
			List<RecordingValue> recordings = getRecordingTableImpl().fetch("session_fk=" + cdrSession.getId() + " ORDER BY created", 0);
			List<FileExportQueueValue> collectOfExports = null;
			// When not needed, collectOfExports stays null and is passed as null to onCdrSession.
			if (isRunNeeded(recordings)) {
				FileExportRuleAction fileExportRuleAction = getFileExportRuleAction(recordings, cdrSession, fileExportConfigExtractorTwo);
				fileExportRuleAction.process(ruleHolder);
				collectOfExports = fileExportRuleAction.getExports();

				// Each entry is stamped with this run and the queue time; with congestion control
				// its destination is remembered for resetCongestionControl and it gets the next
				// attempt time computed for that destination.
				for (FileExportQueueValue exportAction : collectOfExports) {
					exportAction.setRunId(runId);
					exportAction.setQueuedTs(System.currentTimeMillis());
					if (congestionControl != null) {
						destinations.add(exportAction.getFtpDestinationId());
						long nextAttemptTs = this.congestionControl.calculateNextAttemptTs(exportAction.getFtpDestinationId());
						exportAction.setNextAttemptTs(nextAttemptTs);
					}
					fileExportQueueTable.add(exportAction);
					// n counts entries queued by this call, nDst the total across calls.
					nDst++;
					n++;
				}
				// Filtered and error counts come from the action after the rule ran.
				nFiltered += fileExportRuleAction.getnFiltered();
				nErrors += fileExportRuleAction.getnErrors();
			}

			// Called for every session, including those skipped by isRunNeeded; its return adds to
			// nNotified.
			if (fileExportReNotification != null) {
				nNotified += fileExportReNotification.onCdrSession(this, cdrSession.getId(), cdrSession.getUUID(), collectOfExports, recordings);
			}

			// Every selected session and all its recordings count, whether exported or not.
			nCalls++;
			nRecs += recordings.size();
		}

		// Only runs with an id above 0 add this call's count to the run record; a missing run is
		// logged and does not fail the call.
		if (runId > 0) {
			try {
				FileExportRuleRunLocal fileExportRuleRunLocal = getFileExportRuleRunLocal();
				fileExportRuleRunLocal.addRecordsToExport(n);
			} catch (FinderException e) {
				LOG.warn("Failed to update number of records to export for runId " + runId + ", details: " + e.getLocalizedMessage());
			}
		}

		LOG.debug("process(" + startTs + ", " + endTs + ") " + getStatMessage());
		return n;
	}

	/**
	 * Returns the rule run entity of this run
	 *
	 * @throws FinderException if the run is not found
	 */
	public FileExportRuleRunLocal getFileExportRuleRunLocal() throws FinderException {
		// The home is looked up once for the tenant; the run itself is found again on each call.
		if (this.fileExportRuleRunLocalHome == null) {
			this.fileExportRuleRunLocalHome = CustomerLocalHomes.getFileExportRuleRunLocalHome(getTenantId());
		}
		return this.fileExportRuleRunLocalHome.findByPrimaryKey(runId);
	}

	public Long getTenantId() {
		return tenantId;
	}

	public long getStartTs() {
		return startTs;
	}

	public long getEndTs() {
		return endTs;
	}

	protected long getNDst() {
		return nDst;
	}

	public boolean isErroneous() {
		return isErroneous;
	}

	/**
	 * All rules of the domain, read by export().
	 */
	protected List<FileExportRuleValue> findRules() {
		return CustomerLocalHomes.getFileExportRuleLocalHome(tenantId).findValuesByDomainId(domainId);
	}

	/**
	 * Exports one recording by id against every rule of the domain that passes the flag test
	 * below, queues the resulting entries and reports them to the FilesExchange.
	 */
	protected long export(Long id, FilesExchange filesExchange) throws InfException, JAXBException, SQLException, NamingException, FinderException {
		init();

		// An unknown recording id gives 0 and queues nothing.
		List<RecordingValue> recordings = getRecordingTableImpl().fetch("id = " + id, 0);
		if (recordings == null || recordings.isEmpty()) {
			return 0L;
		}

		FileExportQueueTableImpl queue = getFileExportQueueTable();
		FileExportConfigExtractorTwo fileExportConfigExtractorTwo = getFileExportConfigExtractorTwo();
		// selectCdrSession passes no rule holder, so the session is read with every CAV of the
		// domain, covering whichever rules follow.
		FileExportCDRExtractorTwo cdrSession = selectCdrSession(recordings.get(0).getCallSessionFk(), fileExportConfigExtractorTwo);
		if (cdrSession == null) {
			return 0L;
		}

		// One action is shared by all matching rules and read once afterwards.
		FileExportRuleAction fileExportRuleAction = getFileExportRuleAction(recordings, cdrSession, fileExportConfigExtractorTwo);
		long n = 0;

		for (FileExportRuleValue fileExportRuleValue : findRules()) {
			// Holders are built fresh for each rule and not stored in fileExportRuleHolder.
			FileExportRuleHolder ruleHolder = FileExportRuleHolderUtil.getFileExportRuleHolder(fileExportRuleValue,
					fileExportRuleValue.getPatterns(),
					getObjectStorageCRMFieldInfoLight(),
					getObjectStorageCAVFullValue()
			);

			// Only holders for which FlagsUtil.isSet(flags, 1) holds are applied; a null holder is
			// skipped.
			if (ruleHolder != null && FlagsUtil.isSet(ruleHolder.getFlags(), 1)) {
				fileExportRuleAction.process(ruleHolder);
			}
		}

		final List<FileExportQueueValue> collectOfExports = fileExportRuleAction.getExports();

		// Unlike process(), entries here get no next attempt time from congestion control and
		// don't change the counters.
		for (FileExportQueueValue exportAction : collectOfExports) {
			exportAction.setRunId(runId);
			exportAction.setQueuedTs(System.currentTimeMillis());
			queue.add(exportAction);
			n++;
		}

		// The FilesExchange is told after all entries are queued; its result is ignored.
		onFileExport(filesExchange, collectOfExports, recordings);

		return n;
	}

	/**
	 * Recomputes the remote file name of one queued entry from the first pattern of this
	 * processor's rule that targets the entry's destination, and stores the new name with a fresh
	 * queue time.
	 */
	public void updateRemoteFilename(FileExportQueueValue queueValue) {
		try {
			init();

			// Entries without recording ids, or a rule with no pattern for the destination, are
			// left unchanged.
			if (queueValue.getRecordingIds() == null || !queueValue.getRecordingIds().iterator().hasNext()) {
				return;
			}

			final Optional<FilenamePattern> patternHolder = getFileExportRuleHolder().getFileExportPatterns().stream()
					.filter(
							p -> p.getFtpDestinationId().equals(queueValue.getFtpDestinationId())
					).findFirst().map(FileExportPatternHolder::getFilenamePattern);
			if (!patternHolder.isPresent()) {
				return;
			}

			// Only the first recording id is used, both for the session and for the name.
			List<RecordingValue> recordingsQuery = getRecordingTableImpl().fetch("id = " + queueValue.getRecordingIds().iterator().next(), 0);
			FileExportConfigExtractorTwo fileExportConfigExtractorTwo = getFileExportConfigExtractorTwo();
			FileExportCDRExtractorTwo cdrSession = selectCdrSession(recordingsQuery.get(0).getCallSessionFk(), fileExportConfigExtractorTwo);
			final String path = getFileExportRuleAction(recordingsQuery, cdrSession, fileExportConfigExtractorTwo).generateRemoteFilename(queueValue.getFtpDestinationId(), patternHolder.get(), recordingsQuery.get(0));
			// A null name leaves the queued entry unchanged.
			if (path != null) {
				queueValue.setRemoteFile(path);
				queueValue.setQueuedTs(System.currentTimeMillis());
				getFileExportQueueTable().update(queueValue);
			}
		} catch (RuntimeException ex) {
			// Runtime exceptions reach the caller, while checked exceptions are only logged.
			throw ex;
		} catch (Exception e) {
			LOG.error("Exception in updateRemoteFilename(" + queueValue + ")", e);
		}
	}

	protected int onFileExport(FilesExchange filesExchange, Collection<FileExportQueueValue> collectOfExports, List<RecordingValue> recordings) {
		// Nothing to report without a FilesExchange or without exports.
		if (filesExchange == null || collectOfExports == null || collectOfExports.isEmpty()) {
			return 0;
		}
		try {
			// An exception from the exchange is logged and counted as 0.
			return filesExchange.onFileExport(domainId, collectOfExports, recordings);
		} catch (Exception e) {
			LOG.warn("Exception in onFileExport(" + domainId + ", " + collectOfExports + ", " + recordings + ")", e);
		}
		return 0;
	}
}
