package com.syratec.scheduler.sum;

import com.syratec.scheduler.sum.SumPropertiesClasses.ChangedDatabaseHandlingMode;
import com.syratec.scheduler.sum.SumPropertiesClasses.ChangedDatabaseHandlingModeProperty;
import com.syratec.scheduler.sum.SumPropertiesClasses.CleanupMode;
import com.syratec.scheduler.sum.SumPropertiesClasses.CleanupModeProperty;
import com.syratec.scheduler.sum.SumPropertiesClasses.CollectIntermediateStatsMode;
import com.syratec.scheduler.sum.SumPropertiesClasses.CollectIntermediateStatsModeProperty;
import com.syratec.scheduler.sum.SumPropertiesClasses.ImportExecType;
import com.syratec.scheduler.sum.SumPropertiesClasses.ImportExecTypeProperty;
import com.syratec.scheduler.sum.SumPropertiesClasses.ImportReexecutionReason;
import com.syratec.scheduler.sum.SumPropertiesClasses.ImportReexecutionReasonsProperty;
import com.syratec.scheduler.sum.SumPropertiesClasses.IntegersProperty;
import com.syratec.scheduler.sum.SumPropertiesClasses.LastResetTimeUpdateMode;
import com.syratec.scheduler.sum.SumPropertiesClasses.LastResetTimeUpdateModeProperty;
import com.syratec.scheduler.sum.SumPropertiesClasses.StringMapProperty;
import com.syratec.scheduler.sum.SumPropertiesClasses.WarningFlagsOverridesProperty;
import com.syratec.util.SystemPropertiesOrganizer;
import com.syratec.util.SystemPropertiesOrganizer.BooleanProperty;
import com.syratec.util.SystemPropertiesOrganizer.DoubleProperty;
import com.syratec.util.SystemPropertiesOrganizer.IntegerProperty;
import com.syratec.util.SystemPropertiesOrganizer.LongProperty;
import com.syratec.util.SystemPropertiesOrganizer.Property;
import com.syratec.util.SystemPropertiesOrganizer.StringProperty;

import java.util.Collection;
import java.util.EnumSet;
import java.util.concurrent.TimeUnit;

import static com.syratec.util.SystemPropertiesOrganizer.collectAllProperties;

/**
 * Central registry of "five9.sum." settings. Each constant pairs a property name with its default
 * value, and sumProperties gathers them all.
 */
public abstract class SumProperties {

	/**
	 * Default path ends with a separator, so overrides that are joined with file names should keep
	 * the trailing slash.
	 */
	public static final StringProperty tempDir = new StringProperty("five9.sum.tempDir",
			"/home/appuser/sum.tmp/");

	/**
	 * Default sender address. The success and failure recipients below default to empty strings.
	 */
	public static final StringProperty emailSender = new StringProperty("five9.sum.emailSender", "noreply@mailer.example");

	public static final StringProperty emailSuccessRecipient = new StringProperty("five9.sum.emailSuccessRecipient", "");

	public static final StringProperty emailFailureRecipient = new StringProperty("five9.sum.emailFailureRecipient", "");

	/**
	 * Default is 20 minutes, that is 1,200,000 ms.
	 */
	public static final LongProperty downloadingTimeout = new LongProperty("five9.sum.downloadingTimeout",
			TimeUnit.MINUTES.toMillis(20), 1L, null);

	/**
	 * Default pooler period is 10 minutes, 600,000 ms. poolerStartRandomShiftFactor scales this
	 * value: at 1.0 the first-pass shift range is up to 600,000 ms, and at 0.5 up to 300,000 ms.
	 */
	public static final LongProperty poolerTiming = new LongProperty("five9.sum.poolerTiming",
			TimeUnit.MINUTES.toMillis(10), 1L, null);

	/**
	 * Delay before the first pooler run after its start. Default value is 20 seconds.
	 */
	public static final LongProperty poolerStartDelay = new LongProperty("five9.sum.poolerStartDelay",
			TimeUnit.SECONDS.toMillis(20), 0L, null);

	/**
	 * Sets the max percentage of the {@link #poolerTiming pooler timing} used as a range of random shift on first pooler pass.
	 * Default - 1 means 100%; to disable random shift - 0.0 has to be used.
	 */
	public static final DoubleProperty poolerStartRandomShiftFactor = new DoubleProperty("five9.sum.poolerStartRandomShift", 1.0, 0.0, 10.0);

	/**
	 * How many hours to keep alive temp tables corresponding to failed executions?
	 */
	public static final IntegerProperty tempTablesHoursToKeepAlive = new IntegerProperty("five9.sum.tempTablesHoursToKeepAlive", 7 * 24, 3, null);

	/**
	 * Number of pooler passes after which pooler will remove some obsolete temp tables (to
	 * release DB resources)
	 */
	public static final IntegerProperty poolerTempTablesCleanupRatio = new IntegerProperty("five9.sum.poolerTempTablesCleanupRatio", 6, 0, null);

	/**
	 * Clean outdated temporary tables from database on startup?
	 */
	public static final BooleanProperty tempTablesCleanupOnStartup = new BooleanProperty("five9.sum.tempTablesCleanupOnStartup", false);

	/**
	 * Defaults for the thread-count properties that follow are 10 file threads, 4 import threads,
	 * 50 immediate import threads and 10 callback threads.
	 */
	public static final IntegerProperty simultaneousFileThreads = new IntegerProperty("five9.sum.simultaneousFileThreads", 10, 1, null);

	public static final IntegerProperty simultaneousImportThreads = new IntegerProperty("five9.sum.simultaneousImportThreads", 4, 1, null);

	/**
	 * Empty-string default, so no per-data-source thread counts are set unless configured.
	 */
	public static final StringMapProperty simultaneousImportThreadsForDS  = new StringMapProperty("five9.sum.simultaneousImportThreadsForDS", "");

	/**
	 * Import thread limit per partition.
	 */
	public static final IntegerProperty simultaneousImportThreadsPerPartition = new IntegerProperty("five9.sum.simultaneousImportThreadsPerPartition", 2, 1, null);

	/**
	 * By default the value is set to 1.
	 */
	public static final IntegerProperty simultaneousFastDispImportThreads = new IntegerProperty("five9.sum.simultaneousFastDispImportThreads", 1, 1, null);

	public static final IntegerProperty simultaneousImmediateImportThreads = new IntegerProperty("five9.sum.simultaneousImmediateImportThreads", 50, 1, null);

	public static final IntegerProperty simultaneousCallbackThreads = new IntegerProperty("five9.sum.simultaneousCallbackThreads", 10, 1, null);

	/**
	 * Relative time after which the next CSI callback attempt performed. Defaults
	 * are: 0, 1min, 5min, 30min, 2hours, 5hours, 10hours
	 */
	public static final IntegersProperty callbackRetryTimeouts = new IntegersProperty("five9.sum.callbackRetryTimeouts", "0,60,300,1800,7200,18000,36000");

	/**
	 * Empty by default, so no response code is excluded from the retry sequence in
	 * callbackRetryTimeouts.
	 */
	public static final IntegersProperty callbackNoRetryCodes = new IntegersProperty("five9.sum.callbackNoRetryCodes", "");

	/**
	 * If at the moment of calculating the authorization header it stays valid for less
	 * than this amount of milliseconds - waits until the header is available.
	 */
	public static final IntegerProperty callbackAuthHeaderMinLifeTime = new IntegerProperty(
			"five9.sum.callbackAuthHeaderMinLifeTime",
			(int) TimeUnit.SECONDS.toMillis(30),
			0,
			null
	);

	/**
	 * Maximum allowed amount of time to wait for a callback authorization header to become available when it has expired.
	 */
	public static final IntegerProperty callbackAuthHeaderWaitTimeout = new IntegerProperty(
			"five9.sum.callbackAuthHeaderWaitTimeout",
			(int) TimeUnit.MINUTES.toMillis(1),
			0,
			null
	);

	/**
	 * Time to sleep in a loop that waits for the reexecution task completion
	 */
	public static final LongProperty importReexecSleepTime = new LongProperty("five9.sum.importReexecSleepTime",  5000L, 1L, null);

	/**
	 * FTP and realtime imports share the same default priority of 1000, so by default neither
	 * outranks the other.
	 */
	public static final DoubleProperty importPriorityFTP = new DoubleProperty("five9.sum.import.priority.FTP", 1000d);

	public static final DoubleProperty importPriorityRealtime = new DoubleProperty("five9.sum.import.priority.Realtime", 1000d);
	
	/**
	 * By default only the SUSPENDED reason is in the set; the delta below is 0, so the priority
	 * stays the same unless the delta is configured.
	 */
	public static final ImportReexecutionReasonsProperty importChangeTaskPriorityReasons = new ImportReexecutionReasonsProperty(
			"five9.sum.import.changeTaskPriorityReasons",
			EnumSet.of(ImportReexecutionReason.SUSPENDED));

	public static final DoubleProperty importTaskPriorityDelta = new DoubleProperty("five9.sum.import.taskPriorityDelta", 0d);

	/**
	 * Default is 30 seconds, 30,000 ms.
	 */
	public static final LongProperty approxImportExecutionTime = new LongProperty("five9.sum.approxImportExecutionTime",
			TimeUnit.SECONDS.toMillis(30), 1L, null);

	/**
	 * Default is 1000 ms.
	 */
	public static final LongProperty tempTablesCleanupDelay = new LongProperty("five9.sum.tempTablesCleanupDelay", 1000L, 0L, null);
	

	/**
	 * Main and auxiliary temp tables and temp files each have their own mode, all defaulting to
	 * SUCCESS. The aux property's name lacks "Aux", so it must be set as
	 * "five9.sum.dbTempTablesCleanupMode".
	 */
	public static final CleanupModeProperty dbTempMainTablesCleanupMode = new CleanupModeProperty("five9.sum.dbTempMainTablesCleanupMode", CleanupMode.SUCCESS);

	public static final CleanupModeProperty dbTempAuxTablesCleanupMode = new CleanupModeProperty("five9.sum.dbTempTablesCleanupMode", CleanupMode.SUCCESS);

	public static final CleanupModeProperty tempFilesCleanupMode = new CleanupModeProperty("five9.sum.tempFilesCleanupMode", CleanupMode.SUCCESS);


	/**
	 * 256 * 1024 * 1000 = 262,144,000 bytes. The multiplier mixes 1024 and 1000, so this is
	 * neither exactly 250 MiB nor 256 MB.
	 */
	public static final LongProperty maxFtpFileSize = new LongProperty("five9.sum.maxFtpFileSize", 256L * 1024L * 1000L, 1L, null);

	/**
	 * Integer.MAX_VALUE default leaves line counts effectively unlimited until configured.
	 * failIfTooManyFtpLines and failIfTooManyRealtimeLines below pair with these limits.
	 */
	public static final IntegerProperty maxFtpLinesCount = new IntegerProperty("five9.sum.maxFtpLinesCount", Integer.MAX_VALUE, 0, null);

	public static final IntegerProperty maxRealtimeLinesCount = new IntegerProperty("five9.sum.maxRealtimeLinesCount", Integer.MAX_VALUE, 0, null);

	/**
	 * Five9 records are SELECTed from temporary DB tables in chunks for speed optimization not to FETCH
	 * too many records at once - this property defines the chunk size.
	 */
	public static final IntegerProperty importBatchSize = new IntegerProperty("five9.sum.import.batch.size", 50000, 0, null);
	
	/**
	 * Whether should we collect stats after each batch (not counting the last one).
	 */
	public static final CollectIntermediateStatsModeProperty importBatchCollectIntermediateStats = new CollectIntermediateStatsModeProperty(
			"five9.sum.import.batch.collectIntermediateStats",
			CollectIntermediateStatsMode.NECESSARY);

	/**
	 * In case if total intermediate stats are collected after each batch, whether should we store list listSize for the current list being updated.
	 */
	public static final BooleanProperty importBatchIntermediateListSizeUpdate = new BooleanProperty("five9.sum.import.batch.intermediateListSizeUpdate", true);

	/**
	 * Action to perform if the database has changed for the same schedule between batches of records
	 */
	public static final ChangedDatabaseHandlingModeProperty importBatchChangedDatabaseHandling = new ChangedDatabaseHandlingModeProperty("five9.sum.import.batch.changedDatabaseHandling", ChangedDatabaseHandlingMode.ABORT);

	/**
	 * Field used for debugging purposes: if set, fail import when the total number of records processed during
	 * execution equals the value (successfully).
	 */
	public static final IntegerProperty debugEmulateImportFailureAfter = new IntegerProperty("five9.sum.debug.emulateImportFailureAfter", -1, null, null);

	/**
	 * Field used for debugging purposes: if set, fail import on the stage of collecting statistics.
	 */
	public static final BooleanProperty debugEmulateImportFailureOnCollectStats = new BooleanProperty("five9.sum.debug.emulateImportFailureOnCollectStats", false);

	/**
	 * Field used for debugging purposes only: enables appending full report to import notification messages
	 * which is useful to examine how import operation performed in specific cases
	 * (what warnings were generated etc.)
	 */
	public static final BooleanProperty debugAppendFullReportToNotification = new BooleanProperty("five9.sum.debug.appendFullReportToNotification", false);

	/**
	 * Defaults to true for both FTP and realtime lines.
	 */
	public static final BooleanProperty failIfTooManyFtpLines = new BooleanProperty("five9.sum.failIfTooManyFtpLines", true);

	public static final BooleanProperty failIfTooManyRealtimeLines = new BooleanProperty("five9.sum.failIfTooManyRealtimeLines", true);

	/**
	 * Empty default means no warning flag is overridden.
	 */
	public static final WarningFlagsOverridesProperty warningFlagsOverrides = new WarningFlagsOverridesProperty("five9.sum.warningFlagsOverrides", "");

	public static final BooleanProperty allowZeroCrmMatchesForListUpdate = new BooleanProperty("five9.sum.allowZeroCrmMatchesForListUpdate", false);


	/**
	 * Default is 1000 records.
	 */
	public static final LongProperty statisticRecordsLimit = new LongProperty("five9.sum.statisticRecordsLimit", 1000L, 1L, null);

	/**
	 * Default TTL is 10 minutes, 600,000 ms. Its third argument is 0L, where the connection
	 * timeout below uses 1L.
	 */
	public static final LongProperty sumToSumCacheTTL = new LongProperty("five9.sum.sumToSumCacheTTL", TimeUnit.MINUTES.toMillis(10), 0L, null);
	/**
	 * Default is 2 minutes, 120,000 ms.
	 */
	public static final LongProperty sumToSumConnectionTimeout = new LongProperty("five9.sum.sumToSumConnectionTimeout", TimeUnit.MINUTES.toMillis(2), 1L, null);

	/**
	 * 0 means 'do not recover'.
	 */
	public static final IntegerProperty poolerRecoverSchedulesRatio = new IntegerProperty("five9.sum.poolerRecoverSchedulesRatio", 0, 0, null);
	/**
	 * Defaults to true, while the periodic ratio above defaults to 0.
	 */
	public static final BooleanProperty poolerRecoversSchedulesOnFirstRun = new BooleanProperty("five9.sum.poolerRecoversSchedulesOnFirstRun", true);

	/*
	 * Schedule recovery flags
	 */
	public static final BooleanProperty csiCallBackRecoversSchedules = new BooleanProperty("five9.sum.csiCallBackRecoversSchedules", false);
	/**
	 * All event-driven recovery flags in this group default to false.
	 */
	public static final BooleanProperty removeCsiCallBackRecoversSchedules = new BooleanProperty("five9.sum.removeCsiCallBackRecoversSchedules", false);
	public static final BooleanProperty suspendDomainRecoversSchedules = new BooleanProperty("five9.sum.suspendDomainRecoversSchedules", false);
	public static final BooleanProperty unsuspendDomainRecoversSchedules = new BooleanProperty("five9.sum.unsuspendDomainRecoversSchedules", false);

	/**
	 * Should we release scheduler's resources after schedule recovery (if a schedule is recovered & it is not
	 * released during recovery process - then the resource would be infinitely 'captured' by the recovered
	 * schedule).
	 */
	public static final BooleanProperty releaseResourcesOnRecovery = new BooleanProperty("five9.sum.releaseResourcesOnRecovery", false);

	/**
	 * If pooler restarts schedules with partitionID=-1, should we try to restart them on their home
	 * partition when the partition becomes alive? If false, such schedules will be just restarted by the
	 * pool.
	 */
	public static final BooleanProperty recoverSchedulesForUnattendedPartition = new BooleanProperty("five9.sum.recoverSchedulesForUnattendedPartition", true);

	/**
	 * Defaults to false.
	 */
	public static final BooleanProperty checkScheduleThreadExistsOnRecovery = new BooleanProperty("five9.sum.checkScheduleThreadExistsOnRecovery", false);
	
	/**
	 * Defaults to true.
	 */
	public static final BooleanProperty requeueTaskIfSuspended = new BooleanProperty("five9.sum.requeueTaskIfSuspended", true);

	/**
	 * Defaults to true, matching recoverSchedulesForUnattendedPartition.
	 */
	public static final BooleanProperty processPendingTaskForUnattendedPartition = new BooleanProperty("five9.sum.processPendingTaskForUnattendedPartition", true);

	/**
	 * The maximum length of a single input file line in bytes
	 */
	public static final IntegerProperty inputFileMaxLineLength = new IntegerProperty("five9.sum.inputFileMaxLineLength", 8060, 1, null);

	/**
	 * Default is 1024 bytes.
	 */
	public static final LongProperty inputFileBytesToCheck = new LongProperty("five9.sum.inputFileBytesToCheck", 1024L, 0L, null);

	/**
	 * The maximum number of key fields
	 */
	public static final IntegerProperty maxKeyFieldsCount = new IntegerProperty("five9.sum.maxKeyFieldsCount", 12, 1, null);

	/**
	 * Default is 16383, that is 2^14 - 1.
	 */
	public static final IntegerProperty maxScheduleInfoStorageSize = new IntegerProperty("five9.sum.maxScheduleInfoStorageSize", 16383, 1, null);

	/**
	 * A cache used to store object names for some tasks - particularly files uploaded via web upload, as originally
	 * such task object is just a temp file on the server with names like <i>FileUploadXXX_XXXX</i> - while the
	 * object name stored in params and displayed to the end user would be <i>Campaign20110719201024003.txt</i>
	 */
	public static final IntegerProperty maxTaskObjectNamesCacheSize = new IntegerProperty("five9.sum.maxTaskObjectNamesCacheSize", 100, 1, null);

	/**
	 * Default is 200 ms, polled against the 1-minute maximum wait below, which is 60,000 ms.
	 */
	public static final LongProperty immediateScheduleRefreshTimeout =
			new LongProperty("five9.sum.immediateScheduleRefreshTimeout", 200L, 1L, null);

	/**
	 * With the defaults, the 60,000 ms maximum allows about 300 refresh intervals of 200 ms.
	 */
	public static final LongProperty immediateScheduleMaxTimeToWait =
			new LongProperty("five9.sum.immediateScheduleMaxTimeToWait", TimeUnit.MINUTES.toMillis(1L), 1L, null);

	/**
	 * Whether immediate schedule should be executed in caller thread.
	 */
	public static final BooleanProperty executeImmediatesInCallerThread = new BooleanProperty("five9.sum.executeImmediatesInCallerThread", false);

	/**
	 * Maximum amount of time to wait for a notification which in case if received signals that global notifications
	 * processing has stopped/postponed.
	 */
	public static final LongProperty dcNotificationWaitTimeout = new LongProperty("five9.sum.dcNotificationWaitTimeout", 30000L, 1L, null);
	

	/**
	 * Maximum number of errors gathered during data import. It is assumed that if more than
	 * this number of errors occurred, then probably there is something wrong with input, so such
	 * errors do not need to be gathered (to save memory).
	 */
	public static final IntegerProperty importErrorsLimit = new IntegerProperty("five9.sum.import.errorsLimit", 1000, 1, null);
	
	/**
	 * Number of records imported at a time
	 */
	
	public static final IntegerProperty importChunkSize = new IntegerProperty("five9.sum.import.chunkSize", 100, 1, null);

	/**
	 * Whether can we allow Five9 API for placing lists into state "no matches in CRM" upon successful import
	 */
	public static final BooleanProperty importAllowNoNumbersInCrm = new BooleanProperty("five9.sum.import.allowNoNumbersInCrm", true);

	/**
	 * Whether use fast list size update instead of standard
	 */
	public static final BooleanProperty importUseFastUpdateListSize = new BooleanProperty("five9.sum.import.useFastUpdateListSize", false);

	/**
	 * Maximum number of rows in the fast import table
	 */
	public static final IntegerProperty importFastTableMaxRecords = new IntegerProperty("five9.sum.import.fast.tableMaxRecords", 1000);

	/**
	 * Sets whether or not fast import is used for immediate imports only.
	 */
	public static final BooleanProperty importFastImmediatesOnly = new BooleanProperty("five9.sum.import.fast.immediatesOnly", true);

	/**
	 * Average length of a single field/column value - used to estimate total size of the record
	 */
	public static final IntegerProperty importFastAverageFieldValueLength = new IntegerProperty("five9.sum.import.fast.averageFieldValueLength", 12, 1, 1024);
	/**
	 * Enables/disables list size fast update on fast import
	 */
	public static final BooleanProperty importFastUpdateListSize = new BooleanProperty("five9.sum.import.fast.updateListSize", true);
	/**
	 * Enables/disables using fast list update function on fast import.
	 */
	public static final BooleanProperty importFastUseFastUpdateListSize = new BooleanProperty("five9.sum.import.fast.useFastUpdateListSize", true);
	/**
	 * Enables/disables partition lock acquisition for fast import
	 */
	public static final BooleanProperty importFastAcquirePartitionLock = new BooleanProperty("five9.sum.import.fast.acquirePartitionLock", true);
	/**
	 * Enables/disables skipping import of records with empty key phone
	 */
	public static final BooleanProperty importFastAllowEmptyKey = new BooleanProperty("five9.sum.import.fast.allowEmptyKey", true);
	/**
	 * Should #commit call be applied after inserting each row into the table.
	 */
	public static final BooleanProperty importFastTransactionPerRow = new BooleanProperty("five9.sum.import.fast.transactionPerRow", true);
	/**
	 * Whether should we skip fast import of CRM-style notifications stored in database.
	 */
	public static final BooleanProperty importFastSkipDbNotifications = new BooleanProperty("five9.sum.import.fast.skipDbNotifications", true);
	/** Dump temporary import data to file */
	public static final BooleanProperty importFastDumpImportDataToFile = new BooleanProperty("five9.sum.import.fast.dumpImportDataToFile", false);
	/** Whether we dump records with LF characters inside by replacing such symbols with spaces */
	public static final BooleanProperty importFastReplaceCRLF = new BooleanProperty("five9.sum.import.fast.replaceCRLF", false);
	/** Whether \0 symbols in dumped records are replaced */
	public static final BooleanProperty importFastReplaceNull = new BooleanProperty("five9.sum.import.fast.replaceNull", true);
	
	/**
	 * A timeout used when checking whether the current connection is valid.
	 */
	public static final IntegerProperty connectionIsValidWaitTimeout = new IntegerProperty("five9.sum.import.fast.connectionIsValidWaitTimeout", 2, -1, 3600);
	
	/** In milliseconds*/
	public static final LongProperty partitionObjectsExpiration = new LongProperty("five9.sum.partitionObjectsExpiration", TimeUnit.MINUTES.toMillis(1L), -1L, null);
	/**
	 * A debugging property that enables time statistics wrapping into every web api request response
	 */
	public static final BooleanProperty debugSendTimeStatsForWebApi = new BooleanProperty("five9.sum.debug.sendTimeStatsForWebApi", false);


	/* RESET LIST DISPOSITION IMPORT PARAMETERS */
	
	/**
	 * Defines whether list disposition reset flags imported records' final state to zero state
	 */
	public static final BooleanProperty importResetListDispZeroFinalState = new BooleanProperty(
			"five9.sum.import.resetListDisp.zeroFinalState", true
	);

	/** Whether list disposition reset should increment the reset counter per each processed record */
	public static final BooleanProperty importResetListDispIncrementResetCounter = new BooleanProperty(
			"five9.sum.import.resetListDisp.incrementResetCounter", true
	);
	/** Defines when the last reset type should be updated during list disposition reset import */
	public static final LastResetTimeUpdateModeProperty importResetListDispLastResetTypeUpdateMode = new LastResetTimeUpdateModeProperty(
			"five9.sum.import.resetListDisp.lastResetTypeUpdateMode", LastResetTimeUpdateMode.NOW
	);

	/**
	 * Defines whether list disposition reset should flag all selected records with no regard to if they were actually changed.
	 * When set to false, only those records whose flags are actually changed are flagged.
	 */
	public static final BooleanProperty importResetListDispWhenNoChange = new BooleanProperty("five9.sum.import.resetListDisp.performWhenNoChange", true);


	/**
	 * The default is FAST_DISP, the same type that simultaneousFastDispImportThreads counts
	 * threads for.
	 */
	public static final ImportExecTypeProperty importFastDispExecutionType = new ImportExecTypeProperty("five9.sum.import.fastDispExecutionType", ImportExecType.FAST_DISP);

	/**
	 * All rows limit - number of records in a table (fragment) at which the algorithm switches to standard import and list disp decomposition 
	 */
	public static final IntegerProperty importFastAllRowsLimit = new IntegerProperty("five9.sum.import.fast.allRowsLimit", 100, 1, 5000);

	/**
	 * Whether Web API JMX methods (that trigger imports) should signal about import failure when it occurs.
	 */
	public static final BooleanProperty jmxImportsShowErrorInResult = new BooleanProperty("five9.sum.jmx.imports.showErrorInResult", true);


	/**
	 * Must equal the leading part of every property name declared above; constructPropertyName
	 * relies on it to avoid doubling the prefix.
	 */
	private static final String SUM_CONFIG_PREFIX = "five9.sum.";


	/**
	 * Returns the configured value of "five9.sum." plus the suffix, with a null default when it is
	 * not set.
	 */
	public static String getSumProperty(String propertySuffix) {
		return getSumProperty(propertySuffix, null);
	}

	/**
	 * The suffix may be given with or without the "five9.sum." prefix. The default is returned
	 * when no value is configured.
	 */
	public static String getSumProperty(String propertySuffix, String defaultValue) {
		return SystemPropertiesOrganizer.getProperty(constructPropertyName(propertySuffix), defaultValue);
	}

	/**
	 * Writes under the same prefixed name that getSumProperty reads, so a value set with a short
	 * suffix can be read back with the full name.
	 */
	public static void setSumProperty(String propertySuffix, String propertyValue) {
		SystemPropertiesOrganizer.setProperty(constructPropertyName(propertySuffix), propertyValue);
	}

	/**
	 * Every public accessor funnels through here, so a null suffix fails fast with a bare
	 * NullPointerException rather than building the name "five9.sum.null".
	 */
	private static String constructPropertyName(String propertySuffix) {
		if (propertySuffix == null) {
			throw new NullPointerException();
		}

		// A suffix that already carries the prefix is used as is, so "tempDir" and
		// "five9.sum.tempDir" resolve to the same key. A name with the prefix doubled, such as
		// "five9.sum.five9.sum.x", is never produced.
		return propertySuffix.startsWith(SUM_CONFIG_PREFIX) ? propertySuffix : SUM_CONFIG_PREFIX + propertySuffix;
	}


	/**
	 * Collection of all Property objects declared in this class.
	 */
	public static final Collection<Property<?>> sumProperties = collectAllProperties(SumProperties.class, false);
}
