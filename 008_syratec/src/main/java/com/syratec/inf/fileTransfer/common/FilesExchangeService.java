/*
 * Runs this host's side of batch file exchange with customers' servers. It is one MBean and HA
 * component that deploys and undeploys per-domain transfer work, takes notifications that
 * recordings, exports, file requests and transcripts need moving, and offers admin operations for
 * testing credentials, resending recordings and tuning. AMF calls setCsiCallback and
 * removeCsiCallback, which hand each domain to a background thread that enables or disables it in
 * the shared FTCommonInterface; rereadDomains and a periodic scan of skipped domains reload domain
 * and campaign buffers into that same interface. Per-domain FileTransferManager and
 * CongestionControl objects are created on first use and kept in maps guarded by synchronizing on
 * the map itself. initializeService must run first: it records host identity, rebuilds the
 * executors, builds the common interface, registers with HA and subscribes to domain update
 * messages before marking the service active.
 */
package com.syratec.inf.fileTransfer.common;

import com.syratec.cc.interfaces.Address;
import com.syratec.cc.interfaces.CustomerSettingsUtil;
import com.syratec.cc.interfaces.FileExportException;
import com.syratec.cc.interfaces.FileExportQueueValue;
import com.syratec.cc.interfaces.PDCampaignLightValue;
import com.syratec.cc.interfaces.PDCampaignLocal;
import com.syratec.cc.interfaces.PDCampaignUtil;
import com.syratec.cc.interfaces.PDCampaignValue;
import com.syratec.cc.interfaces.RecordingValue;
import com.syratec.cc.rec.RecordingStatus;
import com.syratec.concurrent.F9ThreadFactoryFactory;
import com.syratec.datamodel.CustomerInfo;
import com.syratec.datamodel.RecordingTable;
import com.syratec.datamodel.Transaction;
import com.syratec.datamodel.TransactionUtils;
import com.syratec.datamodel.impl.RecordingTableImpl;
import com.syratec.db.DatabaseException;
import com.syratec.dccom.DCComMessageListener;
import com.syratec.dccom.DCComProvider;
import com.syratec.filetransfer.common.CongestionControl;
import com.syratec.filetransfer.common.FileExportBackgroundCheck;
import com.syratec.filetransfer.common.FileExportBackgroundCheck1;
import com.syratec.filetransfer.common.FileExportProcess;
import com.syratec.filetransfer.common.FileRequestCallbackProcess;
import com.syratec.filetransfer.common.FileTransferClient;
import com.syratec.filetransfer.common.FileTransferManager;
import com.syratec.filetransfer.common.FileTransferSFTPClient;
import com.syratec.filetransfer.common.FileTransferUtil;
import com.syratec.filetransfer.common.QueueRecordingForUpload;
import com.syratec.filetransfer.common.RuntimeCheck;
import com.syratec.filetransfer.common.SimpleCongestionControl;
import com.syratec.filetransfer.export.FileExportManager;
import com.syratec.filetransfer.scc.TranscriptExportService;
import com.syratec.ha.HaServiceInitializer;
import com.syratec.ha.HaUtils;
import com.syratec.inf.DomainUpdateMessage;
import com.syratec.inf.HostRole;
import com.syratec.inf.ejb.LocalHomes;
import com.syratec.inf.fileTransfer.core.FTAssistantImpl;
import com.syratec.inf.fileTransfer.core.FTCommonInterface;
import com.syratec.inf.fileTransfer.core.FTDataPart;
import com.syratec.inf.fileTransfer.core.FTRemoteDirImpl;
import com.syratec.inf.fileTransfer.core.FTRemoteFileImpl;
import com.syratec.inf.fileTransfer.core.FTScheduleParser;
import com.syratec.inf.fileTransfer.core.FTTask;
import com.syratec.inf.fileTransfer.core.FTTask.TaskState;
import com.syratec.inf.fileTransfer.core.FTTaskBufferDB;
import com.syratec.inf.fileTransfer.core.FTTaskBufferId;
import com.syratec.inf.fileTransfer.core.FTTaskBufferId.AccessType;
import com.syratec.inf.fileTransfer.core.FTTaskExecutionResult;
import com.syratec.inf.fileTransfer.core.interfaces.DBAssistant;
import com.syratec.inf.fileTransfer.core.interfaces.FTAssistant.TaskSource;
import com.syratec.inf.fileTransfer.core.interfaces.FTConnection;
import com.syratec.inf.fileTransfer.core.interfaces.FTTaskListener;
import com.syratec.inf.fileTransfer.core.node.FTEntity;
import com.syratec.inf.fileTransfer.core.node.FTMandate;
import com.syratec.inf.fileTransfer.database.DBAssistantImpl;
import com.syratec.inf.fileTransfer.database.FTDomain;
import com.syratec.inf.fileTransfer.database.requestQueue.FileRequestUtil;
import com.syratec.inf.fileTransfer.database.requestQueue.FileRequestValue;
import com.syratec.inf.fileTransfer.interfaces.FTRemoteDir;
import com.syratec.inf.fileTransfer.interfaces.FTRemoteFile;
import com.syratec.inf.fileTransfer.interfaces.FilesExchange;
import com.syratec.inf.fileTransfer.protocol.FTPConnectionImpl;
import com.syratec.inf.fileTransfer.protocol.SFTPConnectionImpl;
import com.syratec.inf.fileTransfer.util.FTPRecordingFilename;
import com.syratec.inf.fileTransfer.util.FTTests;
import com.syratec.inf.fileTransfer.util.FTUtil;
import com.syratec.inf.fileTransfer.util.LocalFileImpl;
import com.syratec.inf.interfaces.DomainLocal;
import com.syratec.inf.interfaces.DomainLocalHome;
import com.syratec.inf.interfaces.EJBUtils;
import com.syratec.inf.interfaces.FTPDestinationValue;
import com.syratec.inf.interfaces.HostLocal;
import com.syratec.inf.interfaces.PartitionLocal;
import com.syratec.inf.interfaces.PropUtil;
import com.syratec.inf.media.shaperConf.ParseConfigException;
import com.syratec.inf.report.ReportUtil;
import com.syratec.jmx.MBeanUtils;
import com.syratec.jmx.dynamic.annotations.MBean;
import com.syratec.jmx.dynamic.annotations.MBeanAttribute;
import com.syratec.jmx.dynamic.annotations.MBeanOperation;
import com.syratec.jmx.dynamic.annotations.MBeanOperation.ImpactType;
import com.syratec.jmx.dynamic.annotations.MBeanParameter;
import com.syratec.service.VccServiceManager;
import com.syratec.service.VccServiceStatus;
import com.syratec.service.VccServiceUtils;
import com.syratec.service.annotations.VccService;
import com.syratec.upload.TransferCallback;
import com.syratec.upload.TransferStatus;
import com.syratec.upload.interfaces.TransferConstants;
import com.syratec.util.FlagsUtil;
import com.syratec.util.NASFileUtilImpl;
import com.google.common.annotations.VisibleForTesting;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.net.ConnectException;
import java.rmi.RemoteException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.ejb.FinderException;
import javax.inject.Inject;
import javax.naming.NamingException;
import javax.net.ssl.SSLException;

import org.jboss.logging.Logger;
import org.saforum.ais.AisBadHandleException;
import org.saforum.ais.AisInvalidParamException;
import org.saforum.ais.AisLibraryException;
import org.saforum.ais.AisNoMemoryException;
import org.saforum.ais.AisNoResourcesException;
import org.saforum.ais.AisStatus;
import org.saforum.ais.AisTimeoutException;
import org.saforum.ais.AisTryAgainException;
import org.saforum.ais.AisUnavailableException;
import org.saforum.ais.amf.AmfHandle;
import org.saforum.ais.amf.CsiDescriptor;
import org.saforum.ais.amf.HaState;
import org.saforum.ais.amf.RemoveCsiCallback;
import org.saforum.ais.amf.SetCsiCallback;

/**
 * The same object is both the JMX MBean and the AMF callback target for set and remove CSI
 * requests, so HA state changes and admin operations read and change the same fields and maps. The
 * service is started only after the listed dependencies.
 */
@VccService( 	name= FilesExchangeService.SERVICE_NAME, roles = { "ftp", "replicator", "sum" }, haAware = true, dependsOn = {"EJB", "DCComRmq" ,"DCComJGroups", "HAManager", "Persistence"}	)
@MBean( objectName= FilesExchangeService.OBJECT_NAME, description = "This an interface to the system of batch files exchange with customer's servers.")
public class FilesExchangeService implements SetCsiCallback, RemoveCsiCallback, FilesExchange {
	// Revision marker returned by getFileVersion and toString and written to the log when the
	// service starts.
	private static final String RCSID = "$Id$";

	public static final String SERVICE_NAME = "FilesExchange";
	// Used both to register this MBean and, through getFilesExchangeInterface, to reach the same
	// service on other hosts, so it must match on every host that takes part in redirection.
	public static final String OBJECT_NAME = "five9.inf:service=" + SERVICE_NAME;
	
	// Used only to confirm that this service is starting or started before an HA callback is acted
	// on.
	@Inject
	private VccServiceManager vccServiceMgr;
	
	// messageListener is added to this provider in initializeService and removed in
	// destroyService.
	@Inject
	private DCComProvider dccomProvider;
	
	//for recording file name
	private static volatile String datetimeFmtStr = PropUtil.getSystemPropertyString("com.syratec.FilesExchangeService.resendRecording.datetimeFormat", "yyyy-M-d H:mm");

	// reported by pingBalancePoolId() while the service is active
	public static final String FILES_EXCHANGE_BALANCE_POOL_ID_PROPERTY = "com.syratec.inf.fileTransfer.common.FilesExchangeService.filesExchangeBalancePoolId";
	// pingBalancePoolId returns 0 while inactive, so configuring 0 here would make an active host
	// indistinguishable from an inactive one to its callers.
	private int filesExchangeBalancePoolId = PropUtil.getSystemPropertyInt(FILES_EXCHANGE_BALANCE_POOL_ID_PROPERTY, 1);

	public static final String AFTER_TRANSCRIPT_SUBMITTED_REDIRECT_TIMEOUT_SEC_PROPERTY = "com.syratec.inf.fileTransfer.common.FilesExchangeService.afterTranscriptSubmittedRedirectTimeoutSec";
	public static final int AFTER_TRANSCRIPT_SUBMITTED_REDIRECT_TIMEOUT_SEC_DEFAULT = 3;
	// In seconds. The same value bounds each remote MBean response and the whole invokeAny fan-out
	// in afterTranscriptSubmitted; with the default of 3 a slow host cannot hold a redirect much
	// beyond three seconds.
	private int afterTranscriptSubmittedRedirectTimeoutSec = PropUtil.getSystemPropertyInt(AFTER_TRANSCRIPT_SUBMITTED_REDIRECT_TIMEOUT_SEC_PROPERTY, AFTER_TRANSCRIPT_SUBMITTED_REDIRECT_TIMEOUT_SEC_DEFAULT);

	public static final String FTP_HOSTS_LOCALS_CACHE_TTL_MS = "com.syratec.inf.fileTransfer.common.FilesExchangeService.ftpHostsLocalsCacheTtlMs";
	// find only when called first time or not more than ftpHostsLocalsCacheTtlMs before
	private volatile ArrayList<String> ftpHostsLocals = null;
	// Read with Long.getLong, so only a JVM system property changes it; the default is one day,
	// 86,400,000 ms.
	private long ftpHostsLocalsCacheTtlMs = Long.getLong(FTP_HOSTS_LOCALS_CACHE_TTL_MS, TimeUnit.DAYS.toMillis(1));
	// Starts at 0 so the first getFtpHostsLocals call always queries; afterwards a call queries
	// again once the current time passes this value.
	private volatile long ftpHostsLocalsCacheExpireTs = 0;

	/**
	 * Map from domainId to the host that last serviced it. Access should be guarded by synchronized(ftpDomainsServicedByHosts)
	 */
	private HashMap<Long, String> ftpDomainsServicedByHosts = new HashMap<>();
	
	// The settings live in static fields of FESettings, so this instance carries no state of its
	// own.
	private static final FESettings settingsSigleton = new FESettings();
	

	// Holds host-wide tuning flags as static volatile fields so that MBean setters on one thread
	// are seen by worker threads without locking; initial values come from system properties when
	// the class loads.
	public static class FESettings {
		public static final String DROP_AGED_ERROR_TASKS_PROPERTY = "com.syratec.fileTransfer.dataCenter.dropAgedErrorTasks";
		public static final boolean DROP_AGED_ERROR_TASKS_DEFAULT = true;
		/**
		 * Defaults to true when the property is absent.
		 */
		public static volatile boolean dropAgedErrorTasks = PropUtil.getSystemPropertyBoolean(DROP_AGED_ERROR_TASKS_PROPERTY, DROP_AGED_ERROR_TASKS_DEFAULT);

		public static final String MAX_AGE_FOR_ERROR_QUERY_PROPERTY = "com.syratec.fileTransfer.dataCenter.maxAgeForErrorQuery";
		public static final long MAX_AGE_FOR_ERROR_QUERY_DEFAULT = 48;
		/**
		 * Defaults to 48 when the property is absent; the unit is whatever its readers elsewhere
		 * apply.
		 */
		public static volatile long maxAgeForErrorQuery = PropUtil.getSystemPropertyLong(MAX_AGE_FOR_ERROR_QUERY_PROPERTY, MAX_AGE_FOR_ERROR_QUERY_DEFAULT);
	}
	
	public static FESettings getHostSettings() {
		return settingsSigleton;
	}

	// Returns a fresh formatter on each call because SimpleDateFormat is not thread-safe; the
	// pattern writes month, day and four-digit year separated by underscores, with single-digit
	// month and day left unpadded.
	public static SimpleDateFormat getDayOfUploadFmt() {
		return new SimpleDateFormat("M_d_yyyy");
	}
	
	// Twelve-hour clock with an AM/PM marker and underscores instead of colons, for example
	// 5_07_09 PM; used in the body of the generated test file.
	public static SimpleDateFormat getTimeOfCreateFmt() {
		return new SimpleDateFormat("h_mm_ss aa");
	}
	
	// Builds the formatter from the current datetimeFmtStr at call time; a pattern that
	// SimpleDateFormat rejects makes this constructor throw IllegalArgumentException for every
	// later caller until a valid one is set.
	public static SimpleDateFormat getDatetimeFmt() {
		return new SimpleDateFormat(datetimeFmtStr);
	}
	
	// Reaches the DB assistant through the common interface, so it is only usable after
	// initializeVariables has installed an initialised commonInterface and before destroyService
	// clears it.
	private DBAssistant getDBAssistant() {
		return commonInterface.getDefaultAssistant().getDBAssistant();
	}
	
	// Names the per-run test subdirectory; seconds are included so repeated tests in different
	// seconds land in different directories.
	private static SimpleDateFormat getDirNameOfTestFmt() {
		return new SimpleDateFormat("yyyy_M_d_HHmmss");
	}
	
	private static SimpleDateFormat getTimeOfTestFmt() {
		return new SimpleDateFormat("M/d/yyyy H:mm z");
	}
	
	private static Logger log = Logger.getLogger(FilesExchangeService.class);
	
	@VisibleForTesting
	FTCommonInterface commonInterface = new FTCommonInterface();
	
	// Passed as the component name when an HA state change arrives through the string overload of
	// setCsiCallback.
	public static final String HA_COMPONENT_NAME = "fileExchangeService";
	public static final String HA_CSI_NAME_PREFIX = "domain";
	
	// Set in initializeForHASubsystem. If that lookup failed it stays null, and both CSI callbacks
	// then fail on findById and answer AMF with ERR_FAILED_OPERATION.
	private DomainLocalHome domainLH = null;
	// Ids of domains whose reread failed. Executor threads add to it and the scheduled scan drains
	// it, hence the synchronized wrapper.
	private Set<Long> skippedDomains = Collections.synchronizedSet(new HashSet<Long>());
	
	private ThreadFactory threadFactory = F9ThreadFactoryFactory.newThreadFactory(SERVICE_NAME);
	// Sized to simultaneousDomainsStart; runs domain rereads and unpooled downloads. The pool
	// built here is shut down and replaced in initializeVariables.
	private ExecutorService executor = Executors.newFixedThreadPool(DBAssistantImpl.simultaneousDomainsStart, threadFactory);
	
	// Runs the parallel remote calls of the transcript redirect in afterTranscriptSubmitted.
	private ExecutorService messageLowPriorityExecutor = Executors.newFixedThreadPool(messageLowPriorityThreads, threadFactory);
	private ExecutorService messageHighPriorityExecutor = Executors.newFixedThreadPool(messageHighPriorityThreads, threadFactory);

	// One thread, so two runs of the skipped-domain scan never execute at the same time.
	private ScheduledExecutorService scheduledExecutor = Executors.newSingleThreadScheduledExecutor(threadFactory);

	private ThreadGroup threadGroup = new ThreadGroup("FilesExchange");
	// Unbounded cached pool for file requests; its threads and those of every FileTransferManager
	// belong to the shared threadGroup.
	private ExecutorService fileRequestExecutor = Executors.newCachedThreadPool(F9ThreadFactoryFactory.newThreadFactory(threadGroup, "Request-"));

	//main cycle for determine skipped domains
	private int periodScanSkippedDomains = PropUtil.getSystemPropertyInt("com.syratec.fileTransfer.periodScanSkippedDomains", 10*60*1000, log); //in milliseconds

	/**
	 * in milliseconds, if we reach this period of trial to deploy domain, we should give up and go to the next domain.
	 */
	private long maxAttemptingToDeployDomain = PropUtil.getSystemPropertyInt("com.syratec.filesExchangeService.maxAttemptingToDeployDomain", 120*60*1000, log); 

	// Counts rereadDomain tasks that are running plus a running skipped-domain scan; the scan does
	// nothing while the count is above zero.
	private AtomicInteger rereadDomainBarrier = new AtomicInteger(0);
	
	// Static, so it is set when the class loads, before the instance field initialisers above that
	// size pools from it run.
	private static int messageLowPriorityThreads = PropUtil.getSystemPropertyInt("com.syratec.fileTransfer.message.lowPriorityThreads", DBAssistantImpl.simultaneousDomainsStart, log);
	private static int messageHighPriorityThreads = PropUtil.getSystemPropertyInt("com.syratec.fileTransfer.message.highPriorityThreads", DBAssistantImpl.simultaneousDomainsStart, log);

	// Filled in initializeVariables; the redirect in afterTranscriptSubmitted skips this host by
	// comparing against it.
	private String thisHostname;
	// Filled in initializeVariables; selects the FTP hosts of the same provider in
	// getFtpHostsLocals.
	private Long thisProviderId;
	// Set true at the end of initializeService; read by ping, pingBalancePoolId and isActive from
	// any thread, hence volatile.
	private volatile boolean active = false;

	// Kept as one final instance so that the object removed in destroyService is the same one that
	// was added.
	private final MessageListener messageListener = new MessageListener();
	private static final String testDirectory = "TestConnection";
	
	// Maps a partition id to the time in milliseconds when pooling was turned off for it; any
	// entry sends download for that partition through the unpooled path. Guarded by synchronizing
	// on the map.
	private HashMap<Long, Long> partitionsWithoutConnPool = new HashMap<Long, Long>();

	// Created lazily by getFileTransferManager and removed by revokeMandate. Lookup-only callers
	// such as afterFtpDestinationsUpdate and setFtpUploadPaused answer false instead of creating
	// one.
	private HashMap<Long, FileTransferManager> fileTransferManagers = new HashMap<Long, FileTransferManager>();
	// Filled lazily by getCongestionControl only while congestion control is globally enabled.
	private final Map<Long /*domainID*/, CongestionControl> congestionControlMap = new HashMap<>();
	// Its low-memory test makes the export notifications return 0 without queuing anything;
	// setRuntimeCheck swaps it in tests.
	private RuntimeCheck runtimeCheck = new RuntimeCheck();

	// Runs on a dedicated thread started by removeCsiCallback and makes one attempt to disable the
	// domain; a non-null haInvocation receives OK or ERR_FAILED_OPERATION.
	private class UndeployDomainRequest implements Runnable {
		DomainLocal domain;
		private final Long haInvocation;
		
		public UndeployDomainRequest(DomainLocal domain, Long haInvocation) {
			this.domain = domain;
			this.haInvocation = haInvocation;
		}
		
		@Override
		public void run() {
			log.debug("started runnable undeploy()");
			try {
				commonInterface.disableDomain(domain.getId());
				if (null != haInvocation) {
					sendHAResponse(haInvocation, AisStatus.OK);
				}
			} catch (Throwable e) {
				// Any failure, including an Error, is reported to AMF as a failed operation and
				// logged; there is no retry on this path.
				if (null != haInvocation) {
					try {
						sendHAResponse(haInvocation, AisStatus.ERR_FAILED_OPERATION);
					} catch (Exception ex) {
						log.debug("Coudn't send response back to AMF.", ex);
					}
				}
				log.error("*** SYNCHRONIZE EXCEPTION DURING UNDEPLOYMENT OF " + domain.getName() + " ***", e);
			}
			log.debug("finished runnable undeploy()");
		}
		
		@Override
		public String toString() {
			return "UndeployDomainRequest{domain=" + domain.getName() + "}";
		}
	}
	
	/**
	 * Enables the domain, retrying after failures until maxAttemptingToDeployDomain has passed.
	 */
	private class DeployDomainRequest implements Runnable {
		DomainLocal domain;
		private final Long haInvocation;
		
		public DeployDomainRequest(DomainLocal domain, Long haInvocation) {
			this.domain = domain;
			this.haInvocation = haInvocation;
		}

		@Override
		public void run() {
			log.debug("started runnable deploy()");
			long start = System.currentTimeMillis();
			// With the default limit of 7,200,000 ms, attempts continue for about two hours after
			// the first one.
			long finish = start + maxAttemptingToDeployDomain;
			boolean result = false;
			while (result == false) {
				try {
					Long domainId = domain.getId();
					if (log.isDebugEnabled()) {
						log.debug("going to deploy domain " + domain.getName());
					}
					// Credentials, flags and schedule are refreshed before enableDomain so the
					// domain starts with its current settings.
					EnumSet<FTDataPart.Part> part = EnumSet.of(FTDataPart.Part.Credentials, FTDataPart.Part.Flags, FTDataPart.Part.Schedule);
					FTDataPart changedPart = FTDataPart.domain(domainId, part);
					commonInterface.onChange(changedPart);
					commonInterface.enableDomain(domainId);
					
					// AMF learns of success only here, after both steps finish; the callback that
					// started this thread has already returned.
					if (null != haInvocation) {
						sendHAResponse(haInvocation, AisStatus.OK);
					}
					result = true;
				} catch (Throwable e) {
					// The deadline is checked only after a failure, so an attempt that starts just
					// before it still runs to completion.
					if (System.currentTimeMillis() <= finish) {
						log.info("retrying enable domain", e);
						// The sleep is the scan period scaled by a random factor in [0.9, 1.1);
						// with the default 600,000 ms it lies between 540,000 and 660,000 ms,
						// which spreads out retries of many domains.
						int periodToSleep = (int) ((0.9 + 0.2 * Math.random()) * periodScanSkippedDomains);
						// A floor of one second, so a tiny configured period such as 500 ms still
						// waits 1,000 ms between attempts.
						periodToSleep = Math.max(periodToSleep, 1000);
						FTUtil.sleepIgnoreExceptions(periodToSleep);
					} else {
						// After the deadline the failure goes to AMF once and the loop ends.
						if (null != haInvocation) {
							try {
								sendHAResponse(haInvocation, AisStatus.ERR_FAILED_OPERATION);
							} catch (Exception ex) {
								log.debug("Couldn't send response back to AMF.", ex);
							}
						}
						log.error("*** SYNCHRONIZE EXCEPTION DURING DEPLOYMENT OF " + domain.getName() + " ***", e);
						break;
					}
				}
			}
			log.debug("finished runnable deploy()");
		}
		
		@Override
		public String toString() {
			return "DeployDomainRequest {domain=" + domain + "}";
		}
	}
	
	/**
	 * @param runtimeCheck the runtimeCheck to set
	 */
	@VisibleForTesting
	protected void setRuntimeCheck(RuntimeCheck runtimeCheck) {
		this.runtimeCheck = runtimeCheck;
	}

	// Turns domain update messages into change notifications; other message types and updates
	// touching neither FTP attribute are ignored.
	private class MessageListener implements DCComMessageListener {
		@Override
		public void onDCComMessage(String dataCenterName, String hostname, Serializable message) {
			if (message instanceof DomainUpdateMessage) {
				DomainUpdateMessage domainUpdateMessage = (DomainUpdateMessage)message;
				EnumSet<FTDataPart.Part> part = EnumSet.noneOf(FTDataPart.Part.class);
				
				// If schedule changed - reconfigure the upload
				if (domainUpdateMessage.isAttributeChanged(DomainUpdateMessage.DomainAttribute.FTP_SCHEDULE)) {
					part.add(FTDataPart.Part.Schedule);
					Long domainId = domainUpdateMessage.getDomainId();
					// Only an existing manager is synced; a domain without one still gets the
					// Schedule part through onChange below.
					FileTransferManager fileTransferManager = null;
					synchronized (fileTransferManagers) {
						fileTransferManager = fileTransferManagers.get(domainId);
					}
					if (fileTransferManager != null) {
						fileTransferManager.syncTwentyFourHourFtp();
					}
				}
				// Customization changes map to the Flags part.
				if (domainUpdateMessage.isAttributeChanged(DomainUpdateMessage.DomainAttribute.FTP_CUSTOMIZATION)) {
					part.add(FTDataPart.Part.Flags);
				}
				// Both attribute kinds changing in one message yield a single onChange carrying
				// Schedule and Flags together.
				if (!part.isEmpty()) {
					Long domainId = domainUpdateMessage.getDomainId();
					onChange(FTDataPart.domain(domainId, part));
					log.debugf("onDCComMessage(message=%s) onChange method invoked for domainId=%d",message,domainId);
				}
			}
		}
		
	}
	
	protected FTCommonInterface getCommonInterface() {
		return commonInterface;
	}
	
	protected void setCommonInterface(FTCommonInterface commonInterface) {
		this.commonInterface = commonInterface;
	}
	
	// Returns a proxy to the same MBean on the named host, so calls on it run there.
	protected FilesExchange getFilesExchangeInterface(String hostName) {
		return MBeanUtils.getInterface(hostName, OBJECT_NAME, FilesExchange.class);
	}
	
	// As above, but bounds how long the proxy waits for a response.
	protected FilesExchange getFilesExchangeInterface(String hostName, int responseTimeoutSecs) {
		return MBeanUtils.getInterface(hostName, OBJECT_NAME, FilesExchange.class, responseTimeoutSecs);
	}
	
	// Returns the names of this provider's hosts that have the FTP role, cached for
	// ftpHostsLocalsCacheTtlMs.
	protected ArrayList<String> getFtpHostsLocals() throws FinderException {
		if (ftpHostsLocals == null || ftpHostsLocalsCacheExpireTs < System.currentTimeMillis()) {
			// The expiry is advanced before querying, so when the finder throws and a list already
			// exists, callers keep getting that list until the next expiry.
			ftpHostsLocalsCacheExpireTs = System.currentTimeMillis() + ftpHostsLocalsCacheTtlMs;
			ArrayList<String> hosts = new ArrayList<>();
			// Depends on thisProviderId, so it gives meaningful results only after
			// initializeVariables.
			for (Object hostObj : LocalHomes.getHostHome(false).findByProviderIdAndRoleId(thisProviderId, HostRole.FTP.getDbPK())) {
				HostLocal hostLocal = (HostLocal) hostObj;
				hosts.add(hostLocal.getName());
			}
			// The list is replaced as a whole through the volatile field, so readers see either
			// the old or the new list.
			ftpHostsLocals = hosts;
		}
		return ftpHostsLocals;
	}

	public FilesExchangeService() {
		super();
	}

    // Returns false without creating a manager when this host holds none for the domain.
    @Override
    @MBeanOperation(description = "Notification after FTPDestionations have been modified", impactType = ImpactType.ACTION)
    public boolean afterFtpDestinationsUpdate( 
            @MBeanParameter(name = "domainId",description = "") 
            Long domainId) throws RemoteException {
        FileTransferManager fileTransferManager = null;
        synchronized (fileTransferManagers) {
            fileTransferManager = fileTransferManagers.get(domainId);
        }
        if (fileTransferManager == null) {
            return false;
        }
        fileTransferManager.afterFtpDestinationsUpdate();
        return true;
    }

    // Entry point for callers outside the exchange hosts: redirect is always allowed.
    @Override
	@MBeanOperation(description = "Trigger transcript export after transcript has been submitted", impactType = ImpactType.ACTION)
	public boolean afterTranscriptSubmitted(long domainId, String interactionId) throws RemoteException {
		return afterTranscriptSubmitted(domainId, interactionId, true);
	}

	// Tries this host first, then the host that last accepted the domain, then every other FTP
	// host in parallel, returning true as soon as any accepts.
	@Override
	@MBeanOperation(description = "Update transcript export buffers", impactType = ImpactType.ACTION)
	public boolean afterTranscriptSubmitted(long domainId, String interactionId, boolean doRedirect)
			throws RemoteException {
		log.debugf("afterTranscriptSubmitted(%d, %s, %s)", domainId, interactionId, Boolean.valueOf(doRedirect));

		// A null interaction id or a domain id of zero or less is refused without any remote call.
		if (interactionId == null || domainId <= 0) {
			return false;
		}

		boolean accepted = commonInterface.afterTranscriptSubmitted(domainId, interactionId);
		// Remote hosts are called with doRedirect false, so they report only their own result and
		// a redirect never forwards again.
		if (accepted || !doRedirect) {
			log.infof("afterTranscriptSubmitted(%d, %s, %s) commonInterface returned %s", domainId, interactionId, doRedirect, accepted);
			return accepted;
		}

		// starting redirection

		// go to last successfully serviced host first
		log.debugf("afterTranscriptSubmitted(%d, %s, %s) domain is not in service, going to try all other hosts with role ftp", domainId, interactionId, Boolean.valueOf(doRedirect));
		String lastHost = null;
		// Read under the map's lock; the value is only a hint and may name a host that no longer
		// services the domain.
		synchronized (ftpDomainsServicedByHosts) {
			lastHost = ftpDomainsServicedByHosts.get(domainId);
		}
		if (lastHost != null) {
			try {
				FilesExchange filesExchange = getFilesExchangeInterface(lastHost, afterTranscriptSubmittedRedirectTimeoutSec);
				// false keeps the last host from starting its own fan-out.
				accepted = filesExchange.afterTranscriptSubmitted(domainId, interactionId, false);
				if (accepted) {
					log.infof("afterTranscriptSubmitted(%d, %s, %s) last host %s return %s", domainId, interactionId, doRedirect, lastHost, accepted);
					return accepted;
				} else {
					log.debugf("afterTranscriptSubmitted(%d, %s, %s) last host %s return %s", domainId, interactionId, doRedirect, lastHost, accepted);
				}
			} catch (Exception e) {
				// A failing or unreachable last host falls through to the full fan-out.
				log.debugf("afterTranscriptSubmitted() last host %s exception : %s", lastHost, e);
			}
		}

		// find working remote host and invoke it, use it for future updates
		ArrayList<String> hostNames;
		try {
			hostNames = getFtpHostsLocals();
		} catch (FinderException fe) {
			log.error("FinderException in afterTranscriptSubmitted(), return false", fe);
			return false;
		}

		ArrayList<Callable<String>> tasks = new ArrayList<>();
		for (String hostName : hostNames) {
			// This host was tried first and the last host was already asked, so neither is asked
			// again.
			if (hostName.equals(thisHostname) || hostName.equals(lastHost)) {
				continue;
			}
			tasks.add(new Callable<String>() {
				@Override
				public String call() throws RemoteException {
					try {
						FilesExchange filesExchange = getFilesExchangeInterface(hostName, afterTranscriptSubmittedRedirectTimeoutSec);
						if (filesExchange.afterTranscriptSubmitted(domainId, interactionId, false)) {
							return hostName;
						}
					} catch (Exception e) {
						log.debugf("afterTranscriptSubmitted(%d, %s, %s) remote host %s exception : %s : %s", domainId, interactionId, doRedirect, hostName, e.getMessage(), e.getCause());
						throw e;
					}
					// A refusal is turned into an exception, so invokeAny counts only hosts that
					// actually accepted as successful.
					throw new RemoteException();
				}
			});
		}
		// Happens when no FTP host remains besides this host and the last host.
		if (tasks.isEmpty()) {
			log.infof("afterTranscriptSubmitted(%d, %s, %s) no remote hosts, return false", domainId, interactionId, doRedirect);
			return false;
		}

		try {
			// invokeAny returns the first successful host name and cancels the rest; if every task
			// fails or the time runs out it throws, which is logged below and turns into false.
			String hostName = messageLowPriorityExecutor.invokeAny(tasks, afterTranscriptSubmittedRedirectTimeoutSec, TimeUnit.SECONDS);
			if (hostName != null) {
				synchronized (ftpDomainsServicedByHosts) {
					// The accepting host is remembered so the next call for this domain asks it
					// first.
					ftpDomainsServicedByHosts.put(domainId, hostName);
				}
				log.infof("afterTranscriptSubmitted(%d, %s, %s) host %s return true", domainId, interactionId, doRedirect, hostName);
				return true;
			}
		} catch (Exception e) {
			log.debugf("afterTranscriptSubmitted(%d, %s, %s) invokeAny exception : %s : %s", domainId, interactionId, doRedirect, e, e.getCause());
		}
		log.infof("afterTranscriptSubmitted(%d, %s, %s) remote return false", domainId, interactionId, doRedirect);
		return false;
	}

	// Builds an unconnected FTP or SFTP connection, SFTP with the global key file; every other
	// protocol throws IOException, so the unpooled download supports only these two.
	public FTConnection getConnection(FTCredentials credentials) throws IOException {
		switch (credentials.getProtocol()) {
			case FTP:
				return new FTPConnectionImpl(null);
			case SFTP:
				return new SFTPConnectionImpl(null, new File(FTAssistantImpl.getGlobalfive9keyfile()));
			default:
				throw new IOException("unknown protocol");
		}
	}
	
	@Override
    @MBeanOperation(description = "Reset recording path pattern")
    public void syncRecordingPathPattern(
            @MBeanParameter(name = "domainId")
            Long domainId) throws FinderException {
	    // Creates the domain's manager when it does not exist yet.
	    getFileTransferManager(domainId).resetRecordingPathPattern();
	}
	
	@Override
    @MBeanOperation(description = "Notification that file export rule was modified")
    public void notifyRuleUpdated(
            @MBeanParameter(name = "domainId")
            Long domainId,
            @MBeanParameter(name = "ruleId")
            Long ruleId,
            @MBeanParameter(name = "modifiedTs")
            long modifiedTs) {
	    // Creates the domain's manager when it does not exist yet, so the new modification time is
	    // recorded even for a domain not yet active here.
	    getFileTransferManager(domainId).updateRuleModifiedTs(ruleId, modifiedTs);
	}
	
	// Downloads one file over a connection of its own, outside the task buffers and pool, and
	// returns OK or FAIL; on FAIL any partial local file is deleted.
	private TransferStatus downloadDE26854(Long partitionId, String remotePath, String localPath, FTCredentials credentials, Long timeout, Long maxFileSize) {
		String logPrefix = "downloadDE26854(remotePath=" + remotePath + ", localPath=" + localPath + ")";
		log.debug(logPrefix + " entering");

		FTTask task = new FTTask(FTTask.TaskType.DOWNLOAD, new LocalFileImpl(localPath), new FTRemoteFileImpl(remotePath));
		// timeout must be non-null since it is unboxed into the deadline.
		task.setDeadLine(System.currentTimeMillis() + timeout);
		task.setMaxFileSize(maxFileSize);
		task.setPartitionId(partitionId);
		task.setShaperEnabled(false);
		
		boolean result = false;
		FTConnection ftConnection = null;
		try {
			ftConnection = getConnection(credentials);
			ftConnection.login(credentials);
			// The result stays false when getConnection, login or transfer throws.
			result = ftConnection.transfer(task, remotePath);
		} catch (Exception e) {
			log.error(logPrefix + " Exception while transfer", e);
		}

		// Logout runs whenever a connection object was created, even if login failed.
		if (ftConnection != null) {
			try {
				ftConnection.logout();
			} catch (Exception e) {
				log.error(logPrefix + " Exception while logout", e);
			}
		}

		// A failed transfer removes whatever was written locally; if nothing exists delete returns
		// false and nothing is logged.
		if (!result) {
			File file = new File(localPath);
			if (file.delete()) {
				log.debug(logPrefix + " incomplete file deleted");
			}
		}
		
		log.debug(logPrefix + " result=" + result);
		// Timeouts are not told apart here; the caller maps its own wait timeout to EXPIRED.
		return (result? TransferStatus.OK : TransferStatus.FAIL);
	}

	@MBeanOperation(description = "Disable connection pooling and all the buffers overhead for download in case of timeout. See DE26854", impactType = ImpactType.ACTION)
	public void disableConnectionPoolForDownload(@MBeanParameter(name = "partitionId") Long partitionId) {
		// Calling again for the same partition replaces the recorded time with the current one.
		Long ts = System.currentTimeMillis();
		synchronized (partitionsWithoutConnPool) {
			partitionsWithoutConnPool.put(partitionId, ts);
		}
	}

	@MBeanOperation(description = "Disable connection pooling and all the buffers overhead for download in case of timeout. See DE26854", impactType = ImpactType.ACTION)
	public void enableConnectionPoolForDownload(@MBeanParameter(name = "partitionId") Long partitionId) {
		synchronized (partitionsWithoutConnPool) {
			// Removing the entry sends later downloads for this partition back through the task
			// buffers.
			partitionsWithoutConnPool.remove(partitionId);
		}
	}

	@MBeanOperation(description = "Clear disabled connection pooling and all the buffers overhead for download in case of timeout. See DE26854", impactType = ImpactType.ACTION)
	public void clearDisabledConnectionPoolForDownload() {
		// Removes the entries of every partition at once.
		synchronized (partitionsWithoutConnPool) {
			partitionsWithoutConnPool.clear();
		}
	}

	@MBeanOperation(description = "Print disabled connection pooling and all the buffers overhead for download in case of timeout. See DE26854", impactType = ImpactType.INFO)
	public String printDisabledConnectionPoolForDownload() {
		synchronized (partitionsWithoutConnPool) {
			return partitionsWithoutConnPool.toString();
		}
	}

	/**
	 * Downloads file from FTP server
	 * @param partitionId
	 * @param remotePath  path to remote
	 * @param localPath	  path to local
	 * @param credentials   credentials for the remote file exchange host
	 * @param timeout 	  timeout
	 * @param callback      called if task fail/success to notify user
	 * @param maxFileSize the maximum file size which can be downloaded 
	 */
    @Override
    @MBeanOperation(description="Perform single download action", impactType=ImpactType.ACTION)
	public void download(
			@MBeanParameter(name="partitionId", description="transfer belongs to some partition; we need in partition id to shape traffic") 
			Long partitionId,
			@MBeanParameter(name="remotePath", description="path to remote file")
			final String remotePath,
			@MBeanParameter(name="localPath", description="path to local file")
			final String localPath,
			@MBeanParameter(name="credentials", description="credentials for the remote file exchange host")
			final FTCredentials credentials, 
			@MBeanParameter(name="timeout", description="timeout to expire task (in ms)")
			Long timeout,
			@MBeanParameter(name="callback", description="callback which is called when request is finished")
			final TransferCallback callback, 
			@MBeanParameter(name="maxFileSize", description="maximal file size (the file bigger then this value isn't downloaded)")
			Long maxFileSize) {
    	
    	if (log.isDebugEnabled()) {
    		log.debug("download(partitionId=" + partitionId + ", from '" + remotePath + "', to '" + localPath + "', via '" + credentials + "' with timeout " + timeout + ", maxFileSize=" + maxFileSize + ") entering");
    	}

    	// The entry is read once under the lock; a change made after this read affects only later
    	// downloads.
    	Long disabledAt;
    	synchronized (partitionsWithoutConnPool) {
    		disabledAt = partitionsWithoutConnPool.get(partitionId);
		}
    	if (disabledAt != null) {
			String logPrefix = "download(localPath=" + localPath + ")";
	    	log.info("download(partitionId=" + partitionId + ", from '" + remotePath + "', to '" + localPath + "', via '" + credentials + "' with timeout " + timeout + ", maxFileSize=" + maxFileSize + ") connection pool is disabled for this partition since t=" + disabledAt);
			// Run on the executor so the caller can bound its wait by timeout.
			Future<TransferStatus> future = executor.submit(new Callable<TransferStatus>() {
				@Override
				public TransferStatus call() {
					return downloadDE26854(partitionId, remotePath, localPath, credentials, timeout, maxFileSize);
				}
			});
			TransferStatus transferStatus;
			try {
				// A timeout is reported as EXPIRED and any other failure of the future as FAIL.
				transferStatus = future.get(timeout, TimeUnit.MILLISECONDS);
			} catch (TimeoutException te) {
				log.error(logPrefix + " TimeoutException while transfer", te);
				transferStatus = TransferStatus.EXPIRED;
			} catch (Exception e) {
				log.error(logPrefix + " Exception while transfer", e);
				transferStatus = TransferStatus.FAIL;
			}
			// In this path the callback runs on the calling thread before download returns; in the
			// pooled path below it runs later from the task listener, after download has already
			// returned.
			if (callback != null) {
				try {
					callback.onFinish(transferStatus, transferStatus.getMessage());
				} catch (RemoteException e) {
					log.debug(logPrefix + " RemoteException in callback", e);
				}
			}
			return;
    	}
		
		FTTask task = new FTTask(FTTask.TaskType.DOWNLOAD, new LocalFileImpl(localPath), new FTRemoteFileImpl(remotePath));
		task.setDeadLine(System.currentTimeMillis() + timeout);
		task.setMaxFileSize(maxFileSize);
		task.setPartitionId(partitionId);
		
		if (callback != null) {
			task.addListener(new FTTaskListener() {
				@Override
				public void onTaskExecuted(FTTask task, FTTaskExecutionResult result) {
					try {
						// The task's last error message is preferred; without one the status
						// code's own message is sent.
						callback.onFinish(result.getCode(), task.getLastErrorMessage() != null? task.getLastErrorMessage() : result.getCode().getMessage());
					} catch (RemoteException e) {
						String message = "failed to call callback while saving file to " + localPath;
						if (log.isDebugEnabled()) {
							log.debug(message, e);
						} else {
							log.info(message);
						}
					}
				}
				
				@Override
				public void onTaskStateChanged(FTTask task, TaskState oldState) {
				}
			});
		}

		try {
			// Queued in an in-memory FTLINE buffer keyed by the credentials and by the domain that
			// owns the partition, with priority 1 and the negated creation time, so a later task
			// gets a smaller second component. If the domain lookup throws DatabaseException the
			// task is never queued and the callback is never called.
			commonInterface.addTask(task, 
				new FTTaskBufferId(AccessType.MEMORY, FTTaskBufferId.GroupType.FTLINE, credentials, Long.valueOf(getDBAssistant().getDomainByPartitionId(partitionId).id)),
				new Priority(1, -System.currentTimeMillis()),credentials
			);
    	} catch (DatabaseException th) {
			String message = "failed to create task";
			if (log.isDebugEnabled()) {
				log.debug(message, th);
			} else {
				log.info(message);
			}
		}
	}

	// Builds the body of the test file from protocol, user, host and creation time; the password
	// is not included.
	private static String getTestFile(FTCredentials credentials) {
		StringBuilder testFileContent = new StringBuilder();
		Date date = new Date();
		
		testFileContent.append("This is a test file.\n");
		testFileContent.append("It was created during test; protocol ");
		testFileContent.append(credentials.getProtocol());
		testFileContent.append(", login '"); 
		testFileContent.append(credentials.getUser());
		testFileContent.append("' to host '"); 
		testFileContent.append(credentials.getHost());
		testFileContent.append("' on "); 
		testFileContent.append(getTimeOfCreateFmt().format(date));
		testFileContent.append(".\n");
		return testFileContent.toString();
	}
	
	/**
	 * send test file to FTP/FTPS/SFTP server by given credentials
	 * @param credentials
	 * @return true if file was sent correctly
	 * @throws Exception
	 */
	@Override
	@Deprecated
	@MBeanOperation(description="Validate the credential", impactType=ImpactType.ACTION)
	public String validateCredentials(
			@MBeanParameter(name="credentials", description="file transfer credentials")
			FTCredentials credentials, 
			@MBeanParameter(name="timeout", description="timeout to expire task (in ms)")
			Long timeout) throws Exception {
		// No domain or user is attached to the test.
		return validateCredentials(null, null, credentials, timeout);
	}

	@Override
	@Deprecated
	@MBeanOperation(description="Validate the credentials", impactType=ImpactType.ACTION)
	public String validateCredentials(
			@MBeanParameter(name="domainId", description="Domain ID (which domain issued the request)")
			Long domainId, 
			@MBeanParameter(name="userId", description="User ID (who issued the request)")
			Long userId, 
			@MBeanParameter(name="credentials", description="file transfer credentials")
			FTCredentials credentials, 
			@MBeanParameter(name="timeout", description="timeout to expire task (in ms)")
			Long timeout) throws Exception {
    		// The string is always "true", since testCredentials either returns true or throws.
    		return String.valueOf(testCredentials(domainId, userId, credentials, null, null, timeout));
		}
	
	@Override
	@MBeanOperation(description="Validate the credentials", impactType=ImpactType.ACTION)
	public boolean testCredentials(
			@MBeanParameter(name="domainId", description="Domain ID (which domain issued the request)")
			Long domainId, 
			@MBeanParameter(name="userId", description="User ID (who issued the request)")
			Long userId, 
			@MBeanParameter(name="credentials", description="file transfer credentials")
			FTCredentials credentials,
			@MBeanParameter(name="prefix", description="prefix")
			String prefix,
			@MBeanParameter(name="testFilename", description="testFilename")
			String testFilename,
			@MBeanParameter(name="timeout", description="timeout to expire task (in ms)")
			Long timeout) throws FTException, FTCreateConnectionException {
		String logPrefix = new StringBuilder(200).append("validateCredentials(domainId=").append(domainId).append(", userId=").append(userId).append(", credentials=").append(credentials).append(", prefix=").append(prefix).append(", testFilename=").append(testFilename).append(", timeout=").append(timeout).append("ms)").toString();
		log.info("Attempting " + logPrefix);
		// Clears the id on the caller's object before the test uses it.
		credentials.setId(null);		
		
		//normalize prefix
		prefix = FileTransferUtil.normalizePrefix(prefix, "/");
		
		//create FTRemoteFile
		boolean isS3 = (credentials.getProtocol() == FTCredentials.Protocol.AMAZON_S3 
						|| credentials.getHost().toLowerCase().startsWith("s3://"));
		boolean isGoogleDrive = (FTCredentials.Protocol.GOOGLE_DRIVE.equals(credentials.getProtocol()));  
		boolean isFTPS = (FTCredentials.Protocol.FTPS.equals(credentials.getProtocol()));
		boolean isAzure = (FTCredentials.Protocol.AZURE_BLOB_STORAGE.equals(credentials.getProtocol()) 
				|| credentials.getHost().toLowerCase().startsWith("az://"));
	    FTRemoteFileImpl ftRemoteFileImpl; 
		
		if (testFilename == null) { //no test filename given: put into a timestamped subfolder
			FTRemoteDir remoteDir = new FTRemoteDirImpl(prefix + testDirectory);
		    // The file ends up under the prefix, in the TestConnection directory, inside a
		    // subdirectory named Test followed by the timestamp, as testConnection.txt.
		    remoteDir = new FTRemoteDirImpl(remoteDir, "Test" + getDirNameOfTestFmt().format(new Date()));
		    ftRemoteFileImpl = new FTRemoteFileImpl(remoteDir, "testConnection.txt");
		} else { //put directly under the prefix
	    	ftRemoteFileImpl = new FTRemoteFileImpl(prefix + testFilename);
		}
		
		//create test file
		byte[] testFile = FTUtil.stringToByteArrayU8(getTestFile(credentials));
		
		// These four protocols are tested synchronously through a FileTransferClient; the timeout
		// parameter is not applied on this path.
		if (isS3 || isGoogleDrive || isAzure || isFTPS) {
			//test the credentials through FileTransferClient
			log.info("Testing " + logPrefix);
			// A destination value with id 0 carrying only the credentials under test.
			FTPDestinationValue ftpDestinationValue = new FTPDestinationValue(0L);
			ftpDestinationValue.setCredentials(credentials);
			try (ByteArrayInputStream input = new ByteArrayInputStream(testFile)) {
				// Creates a manager for domainId when absent; verifyConnection passes null, so
				// that manager is stored under a null key.
				FileTransferManager fileTransferManager = getFileTransferManager(domainId);
				try (FileTransferClient client = fileTransferManager.getFileTransferClient(ftpDestinationValue);) {
					long size = client.transferFile(input, ftRemoteFileImpl.getPath());
					log.info("Success " + logPrefix + " size = " + size);
					return true;
				}
			} catch (ConnectException e) {
				log.info("Error " + logPrefix + " : " + e.getMessage(), e);
				throw new FTException(FTException.FailCause.CONNECTION_REFUSED, e.getMessage());
			} catch (SSLException e) {
				log.info("Error " + logPrefix + " : " + e.getMessage(), e);
				throw new FTException(FTException.FailCause.SSL_ERROR, e.getMessage());
			} catch (Exception e) {
				log.info("Error " + logPrefix + " : " + e.getMessage(), e);
				throw new FTException(FTException.FailCause.PROTOCOL_ERROR, e.getMessage());
			}
		}
		
		
		// A connection-check task whose local side is the generated test file held in memory, with
		// its length known in advance.
		FTTask task = new FTTask(FTTask.TaskType.CHECK_CONNECTION, new LocalFileImpl(new ByteArrayInputStream(testFile), "<test generated file>", testFile.length), ftRemoteFileImpl);
		
		AtomicReference<FTTaskExecutionResult> ftResult = new AtomicReference<FTTaskExecutionResult>();
		
		//waiting to event 
		final Object lock = new Object();
		
		// A null or zero timeout becomes three whole connect timeouts plus one retry pause plus a
		// margin.
		if (timeout == null || timeout.longValue() == 0l) {
			timeout = TransferConstants.wholeConnectTimeout * 3L + TransferConstants.sleepBetweenRetries + TransferConstants.delta;
		}

		task.setDeadLine(System.currentTimeMillis() + timeout);
		
		// The listener stores the result and wakes the thread waiting below.
		task.addListener(new FTTaskListener() {
			@Override
			public void onTaskExecuted(FTTask task, FTTaskExecutionResult result) {
				synchronized (lock) {
					ftResult.set(result);
					lock.notify();
				}
			}
			
			@Override
			public void onTaskStateChanged(FTTask task, TaskState oldState) {
			}
		});

		// Domain -1 and the dedicated test priority keep this check apart from real domain
		// traffic.
		commonInterface.addTask(task, 
			new FTTaskBufferId(AccessType.MEMORY, FTTaskBufferId.GroupType.FTLINE, credentials, -1L),
			new Priority(TransferConstants.testTaskPriority, -System.currentTimeMillis()), credentials
		);
		
		// Because the result is kept in ftResult, a notify that comes before the wait starts only
		// costs the full wait; the stored result is still read afterwards.
		try {
			synchronized (lock) {
				lock.wait(timeout);
			}
		} catch (InterruptedException ie) {
			log.debug(logPrefix + " InterruptedException", ie);
			throw new FTException(FTException.FailCause.LOW_LEVEL_ERROR, "InterruptedException") ;
		}
		
		// task failed or timed out
		FTTaskExecutionResult result = ftResult.get();
		// A null result means no execution was reported before the wait ended.
		if (result == null || result.getCode() != TransferStatus.OK) {
			log.info(logPrefix + " Failed to sent file");
			log.info(logPrefix + " task:" + task);
			log.info(logPrefix + " FTTaskExecutionResult:" + result);
			TransferStatus status = null;
			if (result != null) {
				if (result.getException() != null) {
					log.debug(logPrefix + " exception:", result.getException());
					// A connection failure raised inside the task reaches the caller unchanged;
					// any other exception is wrapped as LOW_LEVEL_ERROR.
					if (result.getException() instanceof FTCreateConnectionException) {
						throw (FTCreateConnectionException)result.getException();
					}
					throw new FTException(FTException.FailCause.LOW_LEVEL_ERROR, result.getException().toString());
				} else {
					if (result.getCode() != null) {
						status = result.getCode();
					}
				}
				if (status == null && task.getLastError() != null) {
					status = result.getCode();
				}
			}
			
			
		    //map to exceptions
			if (status != null) {
				//mapping exceptions
				FTCreateConnectionException.FailCause connectionFailCause = null;
				FTException.FailCause transferFailCause = null;
				// Unreachable or unknown hosts become connection exceptions; directory and
				// transfer statuses become transfer exceptions; other statuses fall through to
				// LOW_LEVEL_ERROR with the task's last error message.
				switch(status) {
					case HOST_UNREACHABLE:
						connectionFailCause = FTCreateConnectionException.FailCause.HOST_UNREACHABLE;
						break;
					case NO_SUCH_HOST:
						connectionFailCause = FTCreateConnectionException.FailCause.HOST_UNKNOWN;
						break;
					case UNABLE_TO_CHANGE_DIR:
						transferFailCause = FTException.FailCause.FAILED_TO_CHANGE_DIRECTORY;
						break;
					case UNABLE_TO_CREATE_DIR:
						transferFailCause = FTException.FailCause.FAILED_TO_CREATE_DIRECTORY;
						break;
					case SERVER_DOESNT_SUPPORT_OP:
						transferFailCause = FTException.FailCause.TRANSFER_FAILED;
						break;
					case REMOTE_FILE_IOERROR:
						transferFailCause = FTException.FailCause.TRANSFER_FAILED;
						break;
					default:
						break;
				}
				log.info(logPrefix + " connectionFailCause:" + connectionFailCause + "; transferFailCause:" + transferFailCause);
				if (connectionFailCause != null) {
					throw new FTCreateConnectionException(connectionFailCause, "");
				}
				if (transferFailCause != null) {
					throw new FTException(transferFailCause, "");
				}
				throw new FTException(FTException.FailCause.LOW_LEVEL_ERROR, task.getLastError().getMessage()) ;
			}

			// No result within the wait is reported as a server that did not reply.
			throw new FTCreateConnectionException(FTCreateConnectionException.FailCause.FTP_SERVER_DIDNT_REPLY, "timeout expired") ;
		}
        return true;
	}

	@Override
	public String toString() {
		// Returns the revision marker, the same value as getFileVersion.
		return getFileVersion();
	}

	// A numeric string is used as the id directly without checking that the domain exists, so "17"
	// gives 17; anything else is looked up by name. A failed lookup becomes a ParseException at
	// offset 0.
	private static Long getDomainIdByStringNameOrId(String nameOrId) throws ParseException {
		Long id = null;
		try {
			id = Long.parseLong(nameOrId);
		} catch (NumberFormatException e) {
			try {
				id = (Long)LocalHomes.getDomainHome(false).findByName(nameOrId).getPrimaryKey();
			} catch (Exception e1) {
				String message = "can't resolve domain by string '" + nameOrId + "'";
				log.warn(message, e1);
				throw new ParseException(message, 0);
			}
		}
		return id;
	}

	// Same rule as the domain variant, but names are looked up among the campaigns of the given
	// partition.
	private static Long getCampaignIdByStringNameOrId(Long partitionId, String nameOrId) throws ParseException {
		Long id = null;
		try {
			id = Long.parseLong(nameOrId);
		} catch (NumberFormatException e) {
			try {
				id = PDCampaignUtil.getLocalHome(partitionId).findByName(nameOrId).getPrimaryKey();
			} catch (Exception e1) {
				String message = "can't resolve campaign by string '" + nameOrId + "'";
				log.info(message);
				throw new ParseException(message, 0);
			}
		}
		return id;
	}

	
	// A domain that cannot be resolved surfaces as ParseConfigException carrying the same message
	// as the schedule parser's errors.
	@Override
	@MBeanOperation(description = "Parse config and return textual description of nearest periods", impactType = ImpactType.ACTION)
	public String configureDomainSchedule(
			@MBeanParameter(name ="nameOrId", description = "Id number of domain or domain name")
			String nameOrId, 
			@MBeanParameter(name = "config", description = "the configure, for example 'daily*10pm-6am'")
			String config) throws ParseConfigException, DatabaseException {
		try {
			return commonInterface.configureDomainSchedule(getDomainIdByStringNameOrId(nameOrId), config);
		} catch (ParseException e) {
			throw new ParseConfigException(e.getMessage());
		}
	}


	// Rereads one recordings buffer: the campaign's when campaign is non-null, otherwise the
	// domain-level one. Every failure is logged and swallowed, so one bad campaign does not stop
	// its domain.
	private void rereadCampaign(PDCampaignLightValue campaign, DomainLocal domain, FTCredentials domainCredentials) {
		String printableName = "";
		try {
			FTTaskBufferId bufferId = null;
			FTCredentials credentials = domainCredentials;
			String signature = null;
			CustomerInfo ci = null; 
			// The resource covers only the database reads; it is released before rereadBuffer so
			// the reread itself does not hold it.
			DBAssistantImpl.getResource(DBAssistantImpl.OperationType.SELECT_DOMAIN_CONFIGURE_INFO, this);
			try {
				if (campaign != null) {
					signature = campaign.getName();
					printableName = "campaign " + signature;
					// A campaign buffer is keyed by campaign id and name plus the domain id.
					bufferId = new FTTaskBufferId(FTTaskBufferId.AccessType.DB_RECORDINGS, FTTaskBufferId.GroupType.CAMPAIGN, campaign.getId(), signature, domain.getId());
					// flag 23: the campaign has its own transfer credentials
					if (FlagsUtil.isSet(campaign.getFlags(), 23)) {
						credentials = campaign.getFtCredentials();
					}
				} else {
					signature = domain.getName();
					printableName = "domain " + signature;
					// The domain-level buffer takes the domain name as its signature.
					bufferId = new FTTaskBufferId(FTTaskBufferId.AccessType.DB_RECORDINGS, FTTaskBufferId.GroupType.DOMAIN, domain.getId(), signature, domain.getId());
				}
				log.info("going to re-read " + printableName);
				ci = domain.getCustomerInfo();
			} finally {
				DBAssistantImpl.releaseResource(DBAssistantImpl.OperationType.SELECT_DOMAIN_CONFIGURE_INFO, this);
			}
			commonInterface.rereadBuffer(bufferId, credentials, ci);
		} catch (Throwable e) {
			// Logging is guarded too, since building the message calls toString on the domain and
			// campaign.
			try {
				log.warn("rereadCampaign: failed to reread " + printableName + "; domain=" + domain + "; campaign=" + campaign, e);
			} catch (Throwable e1) {
				//ignore
			}
		}
	}
	
	// Rereads one domain and all its campaign buffers on the executor and returns at once. A
	// failure after the domain id is known puts the domain in skippedDomains for the periodic
	// scan.
	private void rereadDomain(final DomainLocalHome domainLH, final Object domainObj) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				Long domainId = null;
				// Counted when the task starts running, so tasks still queued do not hold back the
				// scan.
				rereadDomainBarrier.incrementAndGet();
				try {
					DomainLocal domainLocal = (DomainLocal)domainObj;
					FTCredentials domainCredentials;
					Collection<PDCampaignLightValue> campaignCollection;
					DBAssistantImpl.getResource(DBAssistantImpl.OperationType.SELECT_DOMAIN_CONFIGURE_INFO, this);
					try {
						domainId = domainLocal.getId();
						if (log.isDebugEnabled()) {
							log.debug("re-read domain " + domainLocal.getName());
						}
						// A domain not in service here is left out and is not added to the skipped
						// set.
						if (false == commonInterface.isDomainInService(domainId)) {
							log.info("domain with id=" + domainId + " is undeployed");
							return;
						}
						// Taken out of the skipped set once the reread starts; the catch below
						// puts it back if this attempt fails.
						skippedDomains.remove(domainId);
						//checking that domain are enabled (partition flag 0 marks it disabled)
						if (FlagsUtil.isSet(domainLocal.getPartition().getFlags(), 0)) {
							//domain is disabled
							log.info("domain with id=" + domainId + " is DISABLED");
							// A disabled partition disables the domain in the service and leaves
							// its buffers unread.
							commonInterface.disableDomain(domainId);
							log.info("domain with id=" + domainId + " has been disabled in service");
							return;
						}
						// Campaigns and the domain's recording credentials are loaded while the
						// resource is held; campaigns without their own credentials use the domain
						// ones.
						campaignCollection = PDCampaignUtil.getLocalHome((Long)domainLocal.getPartition().getPrimaryKey()).findLightValuesByDomainId((Long)domainLocal.getPrimaryKey());
						CustomerInfo custInfo = commonInterface.getDefaultAssistant().getDBAssistant().getCustomerInfoByDomainId(domainId);
						domainCredentials = CustomerSettingsUtil.getCustomerSettingsLocalHome(custInfo.getPartitionId()).findByDomainId(custInfo.getDomainId()).getRecordingsCredentials();
					} finally {
						DBAssistantImpl.releaseResource(DBAssistantImpl.OperationType.SELECT_DOMAIN_CONFIGURE_INFO, this);
					}
					if (log.isDebugEnabled()) {
						log.debug("found " + campaignCollection.size() + " campaigns");
					}
					// The data source part is refreshed before any buffer is reread.
					EnumSet<FTDataPart.Part> part = EnumSet.of(FTDataPart.Part.DataSource);
					commonInterface.onChange(FTDataPart.domain(domainId, part));
					for (PDCampaignLightValue campaign : campaignCollection) {
						rereadCampaign(campaign, domainLocal, domainCredentials);
					}
					// The domain-level buffer is reread after every campaign buffer.
					rereadCampaign(null, domainLocal, domainCredentials);
				} catch (Throwable ex) {
					// A failure before the id is read is only logged, since there is no id to
					// postpone.
					log.warn("Whole domain skipped because of exception during handling: " + domainObj, ex);
					if (domainId != null) {
						log.info("the domain " + domainId + " postponed to re-reading");
						skippedDomains.add(domainId);
					}
				} finally {
					rereadDomainBarrier.decrementAndGet();
				}
			}
		});
	}
	
	// Submits a reread for each domain whose main or backup batch host is this host; a domain
	// listed as both is submitted once. Returns once everything is submitted, and any failure is
	// rethrown as IllegalStateException.
	private void rereadAllDomains() {
		try {
			//we will read all domains which are served by this host; not only which are initialized
			DomainLocalHome domainLH = LocalHomes.getDomainHome(false);
			String thisHostName = PropUtil.getThisHostName();
			Collection<?> allMasterDomains = domainLH.findAllByBatchFTPHost(thisHostName);
			Collection<?> allBackupDomains = domainLH.findAllByBackupBatchFTPHost(thisHostName);
			for (Object domainObj : allMasterDomains) {
				rereadDomain(domainLH, domainObj);
			}
			for (Object domainObj : allBackupDomains) {
				// Relies on equals of the domain objects to drop backup domains already submitted
				// as main.
				if (false == allMasterDomains.contains(domainObj)) {
					rereadDomain(domainLH, domainObj);
				}
			}
		} catch (Throwable e) {
			throw new IllegalStateException(e);
		}
	}
	
	private void rereadSkippedDomains() {
		try {
			// Works on a copy so the loop is unaffected by other threads changing the set.
			Collection<Long> domainsToReread = new ArrayList<Long>(skippedDomains);
			log.info("rereadSkippedDomains(): found " + domainsToReread.size() + " domains");
			for (Long domainId : domainsToReread) {
				skippedDomains.remove(domainId); //the domain could be re-added during rereadDomain() in case of failure
				// A lookup failure here ends the loop: that domain is already out of the set,
				// while those not yet reached stay for the next scan.
				rereadDomain(domainId);
			}
			log.info("rereadSkippedDomains(): done");
		} catch (Exception ex) {
			log.error("rereadSkippedDomains(): exception during execution", ex);
		}
	}
	
	@Override
	@MBeanOperation(description="Re-read domain with campaigns", impactType=ImpactType.ACTION)
	public void rereadDomains() {
		log.info("going to schedule re-reading for all domains");
		// Runs on the DB query pool. refreshManagers follows submission of all rereads, not their
		// completion, since each reread runs on its own executor task.
		commonInterface.getDefaultAssistant().execute(new Runnable() {
			@Override
			public void run() {
				Thread curThread = Thread.currentThread();
				String defaultName = curThread.getName();
				log.info("start re-reading for all domains");
	            curThread.setName("re-read all domains");
	            try {
	            	rereadAllDomains();
	            } catch (Throwable t) {
	            	log.warn("failed to rereadAllDomains", t);
	            }
	            try {
					commonInterface.refreshManagers();
				} catch (Throwable t) {
	            	log.warn("failed to refreshManagers", t);
				}
	            // The thread name is restored on every path because both steps catch their own
	            // failures.
	            curThread.setName(defaultName);
	            log.info("finish re-reading for all domains");
			}
		}, TaskSource.DBQuery);
	}
	
	// Reloads one campaign's settings and rereads its buffer with the domain credentials as
	// fallback; any failure is logged with the campaign id only.
	@Override
	@MBeanOperation(description = "update campaign settings (for upload recordings)", impactType = ImpactType.ACTION)
	public void onCampaignUpdate(
			@MBeanParameter(name = "domainId", description="domain Id") 
			Long domainId, 
			@MBeanParameter(name = "campaignId", description="campaign Id") 
			Long campaignId) {
		try {
			DomainLocal dl = LocalHomes.getDomainHome(false).findById(domainId);
			getDBAssistant().reloadCampaign(getDBAssistant().getCustomerInfoByDomainId(domainId), campaignId);
			FTDomain domain = getDBAssistant().getDomainById(domainId);
			FTCredentials domainCredentials = domain.getCredential();
			PDCampaignLocal cl = PDCampaignUtil.getLocalHome(getDBAssistant().getPartitionIdByDomainId(domainId)).findById(domainId, campaignId);
			PDCampaignLightValue campaign = new PDCampaignLightValue(cl.getId(), cl.getName(), cl.getFtCredentials(), cl.getFlags(), cl.getFlags2());
			rereadCampaign(campaign, dl, domainCredentials);
		} catch (Throwable e) {
			log.warn("failed to find campaign by ID=" + campaignId);
		}
	}

	@Override
	@MBeanOperation(description="Sync domains - re-read metadata (at current time it mean NAS-domain mapping)", impactType=ImpactType.ACTION)
	public void domainSync() {
		log.info("domainSync()");
		// Runs on the DB query pool and returns at once; failures are only logged.
		commonInterface.getDefaultAssistant().execute(new Runnable() {
			@Override
			public void run() {
				log.debug("started runnable domainSync()");
				try {
					commonInterface.domainSync();
				} catch (Throwable t) {
					log.warn("failed to domainSync", t);
				}
				log.debug("finished runnable domainSync()");
			}
		}, TaskSource.DBQuery);
	}
	
	@Override
	@MBeanOperation(description="Notification about change", impactType=ImpactType.ACTION)
	public void onChange(
			@MBeanParameter(name="changedPart", description="Denotes the part of data were changed")
			final FTDataPart changedPart) {
		log.debug("onChange(" + changedPart + ")");
		if (changedPart == null){
			return;
		}
		// When the DB query pool is exhausted the notification is dropped, not deferred.
		if (commonInterface.isThreadPoolExhausted(TaskSource.DBQuery, changedPart)) {
			log.warn("onChange(" + changedPart + ") ignoring notification due to exhausted executor");
			return;
		}
        commonInterface.getDefaultAssistant().execute(new Runnable() {
			@Override
			public void run() {
				log.debug("started runnable onChange()");
				try {
					// refresh recording filename settings
					FTPRecordingFilename.onSettingsUpdate(changedPart);
		            commonInterface.onChange(changedPart);
				} catch (Throwable t) {
	            	log.warn("failed to execute onChange(" + changedPart + ")", t);
				}
				log.debug("finished runnable onChange()");
			}
		}, TaskSource.DBQuery);
	}

    // Looks up under the map lock; when missing, builds a new manager outside the lock and stores
    // it, so this call never returns null.
    public FileTransferManager getFileTransferManager(Long domainId) {
        FileTransferManager fileTransferManager = null;
        synchronized (fileTransferManagers) {
            fileTransferManager = fileTransferManagers.get(domainId);
        }
        if (fileTransferManager == null) {
            fileTransferManager = createFileTransferManager(domainId);
            synchronized (fileTransferManagers) {
                fileTransferManagers.put(domainId, fileTransferManager);
            }
        }
        return fileTransferManager;
    }

    public FileTransferManager createFileTransferManager(Long domainId) {
        // Every manager gets this service and the shared thread group.
        return new FileTransferManager(this, domainId, threadGroup);
    }

    // Returns null whenever congestion control is globally disabled, so callers must handle null;
    // otherwise one instance per domain is created on first use.
    public CongestionControl getCongestionControl(Long domainId) {
        if (!isCongestionControlEnabled()) {
            return null;
        }
        CongestionControl congestionControl;
        synchronized (congestionControlMap) {
            congestionControl = congestionControlMap.get(domainId);
        }
        if (congestionControl == null) {
            congestionControl = createCongestionControl(domainId);
            synchronized (congestionControlMap) {
                congestionControlMap.put(domainId, congestionControl);
            }
        }
        return congestionControl;
    }

    public SimpleCongestionControl createCongestionControl(Long domainId) {
        return new SimpleCongestionControl(domainId);
    }

    @Override
    @MBeanOperation(description = "Notification after file export rule processed", impactType = ImpactType.ACTION)
    public int onFileExport(
            @MBeanParameter(name = "domainId", description = "")
            long domainId,
            @MBeanParameter(name = "c", description = "Collection")
            Collection<FileExportQueueValue> c) throws RemoteException {
        // Under low memory the notification is dropped and 0 returned; nothing is queued for
        // later.
        if (runtimeCheck.isLowMem()) {
            log.warn("onFileExport (" + domainId + ", " + c + ") ignored - low memory");
            return 0;
        }
        log.debug("onFileExport (" + domainId + ", " + c + ")");
        // The returned count comes from the domain's manager, which is created here if absent.
        return getFileTransferManager(domainId).onFileExport(c, null);
    }

    @Override
    @MBeanOperation(description = "Notification after file export rule processed", impactType = ImpactType.ACTION)
    public int onFileExport(
            @MBeanParameter(name = "domainId", description = "")
            long domainId,
            @MBeanParameter(name = "c", description = "Collection")
            Collection<FileExportQueueValue> c,
            @MBeanParameter(name = "r", description = "List")
            List<RecordingValue> r) throws RemoteException {
        // Same low-memory rule as the two-argument variant; the recordings list is handed on with
        // the queue entries.
        if (runtimeCheck.isLowMem()) {
            log.warn("onFileExport (" + domainId + ", " + c + ", " + r + ") ignored - low memory");
            return 0;
        }
        log.debug("onFileExport (" + domainId + ", " + c + ", " + r + ")");
        return getFileTransferManager(domainId).onFileExport(c, r);
    }

    @Override
    @MBeanOperation(description = "Notification after file export rule processed", impactType = ImpactType.ACTION)
    public int onFileExportSync(
            @MBeanParameter(name = "domainId", description = "")
            long domainId,
            @MBeanParameter(name = "c", description = "Collection")
            Collection<FileExportQueueValue> c,
            @MBeanParameter(name = "r", description = "List")
            List<RecordingValue> r) {
        // Runs each export in order on the calling thread and returns how many ran, for example 3
        // for three entries; null or empty input returns 0. This variant has no low-memory check.
        if (c == null || c.isEmpty()) {
            return 0;
        } else {
            int i = 0;
            for (FileExportQueueValue v : c) {
                log.debug("onFileExportSync (" + domainId + ", ...)" + v);
                createFileExportProcess(domainId, r, v).run();
                i ++;
            }
            return i;
        }
    }
    
    public int onFileReExport(long domainId, Collection<FileExportQueueValue> c, List<RecordingValue> r) {
        // Same low-memory rule as onFileExport.
        if (runtimeCheck.isLowMem()) {
            log.warn("onFileReExport (" + domainId + ", " + c + ", " + r + ") ignored - low memory");
            return 0;
        }
        return getFileTransferManager(domainId).onFileReExport(c, r);
    }

    public FileExportProcess createFileExportProcess(long domainId, List<RecordingValue> r,
            FileExportQueueValue v) {
        // Binds the process to the domain's manager, creating it if absent.
        return new FileExportProcess(getFileTransferManager(domainId), v, r);
    }

    @MBeanOperation(description = "Notification after file export rule processed", impactType = ImpactType.ACTION)
    public int onFileExport(
            @MBeanParameter(name = "domainId", description = "")
            long domainId,
            @MBeanParameter(name = "fileExportQueueId", description = "")
            long fileExportQueueId) {
        if (runtimeCheck.isLowMem()) {
            log.warn("onFileExport (" + domainId + ", " + fileExportQueueId + ") ignored - low memory");
            return 0;
        }
        log.debug("onFileExport(" + domainId + ", " + fileExportQueueId + ")");
        // Any exception from the manager is logged and counted as 0.
        try {
            return getFileTransferManager(domainId).onFileExport(fileExportQueueId);
        } catch (Exception e) {
            log.error("Exception in onFileExport(" + domainId + ", " + fileExportQueueId + ")", e);
            return 0;
        }
    }
	

	@Override
	@MBeanOperation(description="Notification after insert into file_request", impactType=ImpactType.ACTION)
	public boolean onFileRequest(
			@MBeanParameter(name="domainId", description="domain.id")
			long domainId, 
			@MBeanParameter(name="fileRequestId", description="file_request.id")
			long fileRequestId,
            @MBeanParameter(name="callback", description="Callback to invoke on finish")
            TransferCallback callback) throws RemoteException {
        log.debug("onFileRequest(domainId="+domainId + ", fileRequestId=" + fileRequestId + ", callback="+ callback +") entering");
        // Returns true once the request is submitted; the outcome reaches the caller only through
        // the callback handed to the process.
        fileRequestExecutor.submit(new FileRequestCallbackProcess(this, domainId, fileRequestId, callback));        
        return true;
	}

	@Override
    @MBeanOperation(description = "Notification that recording could be queued for upload")
    public void onRecording(
            @MBeanParameter(name = "domainId", description = "domainId")
            long domainId,
            @MBeanParameter(name = "recordingValue", description = "recordingValue")
            RecordingValue recordingValue) {
        log.debug("onRecording(domainId " + domainId +", recordingValue " + recordingValue);
        // With no graceful delay the buffers are notified at once; otherwise the manager queues
        // the recording.
        if (FTTaskBufferDB.GRACEFUL_DELAY_MS <= 0L) {
        	onChange(getChangedPart(domainId, recordingValue));        	
        } else {
        	getFileTransferManager(domainId).queueRecordingForUpload(recordingValue);
        }
    }
	
    // A campaign id above zero targets that campaign's row set; a null or zero id targets the
    // domain's, for example campaign 0 gives the domain part.
    private FTDataPart getChangedPart(long domainId, RecordingValue recordingValue) {
        Long campaignId = recordingValue.getCampaignId();
        if (campaignId != null && campaignId > 0) {
            return FTDataPart.campaign(domainId, campaignId, EnumSet.of(FTDataPart.Part.RowSet));
        }
        return FTDataPart.domain(domainId, EnumSet.of(FTDataPart.Part.RowSet));
    }

    public void notifyBuffersDelayed(final long domainId, final RecordingValue recordingValue) {
        // The notice waits until one second past the end of the recording plus the graceful delay.
        // With creation ten seconds ago, length 5,000 ms and a 30,000 ms delay: -10,000 + 5,000 +
        // 30,000 + 1,000 = 26,000 ms.
        long delay = recordingValue.getCreated() + recordingValue.getLength() + FTTaskBufferDB.GRACEFUL_DELAY_MS - System.currentTimeMillis() + 1000;
        final FTDataPart changedPart = getChangedPart(domainId, recordingValue);
        if (delay <= 0) {
            onChange(changedPart);
        } else if (commonInterface.isThreadPoolExhausted(TaskSource.DBQuery, changedPart)) {
            log.warn("Ignoring delayed notification for recording recordingValue " + recordingValue);
        } else {
            log.debug("Delay " + delay + " ms notification for recording recordingValue " + recordingValue);
            // The delayed task sleeps on a DB query pool thread for the whole delay, then does the
            // same work as onChange.
            commonInterface.getDefaultAssistant().execute(() -> {
                    try {
                        Thread.sleep(delay);
                        FTPRecordingFilename.onSettingsUpdate(changedPart);
                        commonInterface.onChange(changedPart);
                    } catch (InterruptedException | RuntimeException e) {
                        log.error(e);
                    }
                }, TaskSource.DBQuery);
        }
    }
	
	@MBeanOperation(description="Get current status Pause/Resume enhanced recordings export from Admin UI", impactType=ImpactType.ACTION)
	public boolean isFtpUploadPaused( 
			@MBeanParameter(name="domainId", description="domain.id")
			Long domainId) throws FinderException, RemoteException {
		
		// Reports false for a domain with no manager here, the same as not paused.
		FileTransferManager fileTransferManager = null;
		synchronized (fileTransferManagers) {
			fileTransferManager = fileTransferManagers.get(domainId);
		}
		if (fileTransferManager == null) {
			return false;
		}

		return fileTransferManager.isFtpUploadPaused();
	}

	@Override
	@MBeanOperation(description="Notification to Pause/Resume enhanced recordings export from Admin UI", impactType=ImpactType.ACTION)
	public boolean setFtpUploadPaused( 
			@MBeanParameter(name="domainId", description="domain.id")
			Long domainId, 
			@MBeanParameter(name="ftpUploadPaused", description="true to pause, false to resume")
			boolean ftpUploadPaused) throws RemoteException {

		// Returns false without creating a manager when the domain has none here.
		FileTransferManager fileTransferManager = null;
		synchronized (fileTransferManagers) {
			fileTransferManager = fileTransferManagers.get(domainId);
		}
		if (fileTransferManager == null) {
			return false;
		}
		fileTransferManager.setFtpUploadPaused(ftpUploadPaused);
		return true;
	}

	@MBeanOperation(description="Get current status Pause/Resume enhanced recordings export from Admin UI", impactType=ImpactType.ACTION)
	public boolean isDeleteRecordingsOnFTPUpload(
			@MBeanParameter(name="domainId", description="domain.id")
			Long domainId) throws RemoteException, FinderException {
		
		// Reports false for a domain with no manager here.
		FileTransferManager fileTransferManager = null;
		synchronized (fileTransferManagers) {
			fileTransferManager = fileTransferManagers.get(domainId);
		}
		if (fileTransferManager == null) {
			return false;
		}

		return fileTransferManager.isDeleteRecordingOnFTPUpload();
	}

    @Override
	@MBeanOperation(description = "Notification from Admin UI  - checkbox Delete after uploading", impactType = ImpactType.ACTION)
	public boolean setDeleteRecordingsOnFTPUpload(Long domainId, boolean delete) throws RemoteException {

		// Returns false without creating a manager; true means the manager's cached setting was
		// changed.
		FileTransferManager fileTransferManager = null;
		synchronized (fileTransferManagers) {
			fileTransferManager = fileTransferManagers.get(domainId);
		}
		if (fileTransferManager == null) {
			return false;
		}
		fileTransferManager.setDeleteRecordingOnFTPUploadCache(delete);
		return true;
	}

@Override
    @MBeanOperation(description = "Re-read concrete buffer", impactType = ImpactType.ACTION)
    public boolean rereadBuffer(@MBeanParameter(name = "bufferId", description = "Buffer identifier to re-read")
    FTTaskBufferId bufferId, @MBeanParameter(name = "credentials", description = "credentials for buffer")
    FTCredentials credentials, @MBeanParameter(name = "customerInfo", description = "the customer which own the buffer")
    CustomerInfo customerInfo) {
        // Runs on the calling thread, unlike the rereads that go through the executor.
        return commonInterface.rereadBuffer(bufferId, credentials, customerInfo);
    }

	@MBeanOperation(description = "check the schedule configuration", impactType = ImpactType.INFO)
	public String checkScheduleConfig(@MBeanParameter(name = "schedule", description = "the schedule to check")
	String schedule) {
		// Describes the periods the schedule yields over the next seven days from now.
		return FTScheduleParser.getParsedConfigInText(schedule, System.currentTimeMillis(),
				System.currentTimeMillis() + TimeUnit.DAYS.toMillis(7));
	}
	
    // Records host identity, replaces the executors built by the field initialisers, schedules the
    // skipped-domain scan and installs an initialised common interface.
    private void initializeVariables() throws FinderException, NamingException, RemoteException {
        // Host name and provider id are read inside a joinable transaction that is committed
        // before any pool is built.
        try (Transaction tx = TransactionUtils.beginJoinableTransaction()) {
            HostLocal thisHost = EJBUtils.getThisHost(false);
            thisHostname = thisHost.getName();
            thisProviderId = EJBUtils.getThisProviderId();
            tx.commit();
        }
        // shutdown lets already queued tasks finish while the replacement pool takes new work.
        if (executor != null) {
            executor.shutdown();
        }
        executor = Executors.newFixedThreadPool(
                DBAssistantImpl.simultaneousDomainsStart, threadFactory);

        if (messageHighPriorityExecutor != null) {
            messageHighPriorityExecutor.shutdown();
        }
        messageHighPriorityExecutor = Executors.newFixedThreadPool(
                messageHighPriorityThreads, threadFactory);

        if (messageLowPriorityExecutor != null) {
            messageLowPriorityExecutor.shutdown();
        }
        messageLowPriorityExecutor = Executors.newFixedThreadPool(
                messageLowPriorityThreads, threadFactory);

        if (scheduledExecutor != null) {
            scheduledExecutor.shutdown();
        }
        scheduledExecutor = Executors
                .newSingleThreadScheduledExecutor(threadFactory);
        // First run after one full period, then every period; a run that finds any reread in
        // progress exits at once.
        scheduledExecutor.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                if (rereadDomainBarrier.get() > 0) {
                    log.info("still executing some rereadDomain(): exiting");
                    return;
                }
                // The scan raises the barrier itself, so a second scan or direct caller sees it
                // busy while rereads are being submitted.
                rereadDomainBarrier.incrementAndGet();
                try {
                    rereadSkippedDomains();
                } finally {
                    rereadDomainBarrier.decrementAndGet();
                }
            }
        }, periodScanSkippedDomains, periodScanSkippedDomains, TimeUnit.MILLISECONDS);

        // The new interface gets its own fixed pool of simultaneousDomainsStart threads.
        commonInterface = new FTCommonInterface();
        commonInterface.init(Executors.newFixedThreadPool(
                DBAssistantImpl.simultaneousDomainsStart, threadFactory));
        // All-in-one mode is set when this host also has the CORE role.
        runtimeCheck.setAllInOne(EJBUtils.getThisHostEx(false).hasRole(HostRole.CORE));
    }
    
    // Looks up the domain home and registers with AMF only when the common interface has active
    // roles; failures are logged and startup continues without HA.
    private void initializeForHASubsystem() {
        try {
            domainLH = LocalHomes.getDomainHome(false);
            if (commonInterface.getActiveRoles().size() > 0) {
                getAMFHandle().getComponentRegistry().registerComponent();
            }
        } catch (Throwable th) {
            log.error("failed to initialize service", th);
        }
    }

	// Marks the service active, which makes ping return true.
	private void initializeNode() throws ExecutionException, TimeoutException {
		active = true;
	}

	// The common interface is rebuilt before HA registration and before the message listener is
	// added, so callbacks and messages arriving afterwards use the initialised instance.
	@PostConstruct
	private void initializeService() throws Exception {
		log.info("service file " + RCSID);
		NASFileUtilImpl.initIfNeed();
		initializeVariables();
		initializeForHASubsystem();
		dccomProvider.addListener(messageListener);
		initializeNode();
		logVersions();
		logVariables();
		log.info("initializeMBean() finished");
	}

	// Stops incoming messages first, then invalidates all domains, shuts down and clears the
	// common interface, and shuts down the main and scheduled executors.
	@PreDestroy
	private void destroyService() {
		log.info("destroyMBean() started");
		dccomProvider.removeListener(messageListener);

		if (getDBAssistant() != null) {
			// A null argument passes every domain to invalidateDomain.
			getDBAssistant().invalidateDomain(null);
		}
        if (commonInterface != null) {
			commonInterface.shutdown();
			commonInterface = null;
        }
        if (executor != null) {
        	executor.shutdown();
        }
        if (scheduledExecutor != null) {
        	scheduledExecutor.shutdown();
        } 
        log.debug("destroyMBean() finished");
	}	

    @MBeanAttribute(description = "Service file version")
    public String getFileVersion() {
            return RCSID;
    }

    @MBeanAttribute(description = "The flag: drop aged error tasks or not")
    public boolean getDropAgedErrorTasks() {
    	getHostSettings();
    	// The flag is static, so the value is shared by every user of FESettings in this JVM.
    	return FESettings.dropAgedErrorTasks;
    }
    
    @MBeanAttribute
    public void setDropAgedErrorTasks(boolean newValue) {
    	getHostSettings();
    	// Takes effect for readers at once, as the field is volatile.
    	FESettings.dropAgedErrorTasks = newValue;
    }

    @MBeanAttribute(description = "The age when task become aged. In some circumstances it can be deleted")
    public long getMaxAgeForErrorQuery() {
    	getHostSettings();
    	return FESettings.maxAgeForErrorQuery;
    }
    
    @MBeanAttribute
    public void setMaxAgeForErrorQuery(long newValue) {
    	getHostSettings();
    	// Takes effect for readers at once, as the field is volatile.
    	FESettings.maxAgeForErrorQuery = newValue;
    }

    
    @MBeanAttribute(description = "date format string")
    public String getDatetimeFormat() {
        return datetimeFmtStr;
    }
    
    @MBeanAttribute
    public void setDatetimeFormat(String newValue) {
        // Applies to formatters built afterwards; formatters already created keep their pattern.
        datetimeFmtStr = newValue;
    }

    @MBeanAttribute(description = "Number of skipped domain at the moment")
    public Integer getSkippedDomainCount() {
        // Size at this moment; the scan and rereads change it concurrently.
        return skippedDomains.size();
    }

    /*
     * All HA stuff
     */
    protected volatile AmfHandle amfHandle = null;
	// Lock for the double-checked creation of amfHandle below.
	protected final Object amfHandleLock = new Object();
    // Creates the AMF handle once, with this object as both CSI callback targets; the volatile
    // field lets later callers skip the lock.
    private AmfHandle getAMFHandle() throws AisLibraryException {
        if (null == amfHandle) {
            synchronized (amfHandleLock) {
                if (null == amfHandle) {
                    AmfHandle.Callbacks callbacks = new AmfHandle.Callbacks();
                    callbacks.setCsiCallback = this;
                    callbacks.removeCsiCallback = this;
                    amfHandle = HaServiceInitializer.initializeHandle(callbacks,
                            null, OBJECT_NAME);
                }
            }
        }
        return amfHandle;
    }
    
    // Exceptions from the response call are logged here rather than passed to the caller.
    private void sendHAResponse(long invocation, AisStatus aisStatus) throws AisLibraryException, AisTimeoutException,
            AisTryAgainException, AisBadHandleException, AisInvalidParamException, AisNoMemoryException,
            AisNoResourcesException, AisUnavailableException {
	    try {
	        getAMFHandle().response(invocation, aisStatus);
	    } catch (Exception e) {
	    	log.error("Error sending response to invocation " + invocation, e);
	    }
    }
    
    private DomainLocalHome getDomainLocalHome() {
        return domainLH;
    }

    // Starts a domain on ACTIVE by launching a DeployDomainRequest thread that answers AMF itself;
    // every other state is answered here. Any exception, including a service that is not starting
    // or started, answers ERR_FAILED_OPERATION.
    @Override
	@MBeanOperation(description="Manages domains - start or stop them", impactType=ImpactType.ACTION)
	public void setCsiCallback(
			@MBeanParameter(name="invocation", description="an invocation id, should be used to give a response to Availability Management Framework (AmfHandle)")
			long invocation, 
			@MBeanParameter(name="componentName", description="a service name (could be \"domainHostService\") would it be used.")
			java.lang.String componentName, 
			@MBeanParameter(name="haState", description="required status (ACTIVE, QUIESCED, QUIESCING, STANDBY)")
			HaState haState, 
			@MBeanParameter(name="csiDescriptor", description="descriptor to particular csi we'd like to manage")
			CsiDescriptor csiDescriptor) {
        if (log.isDebugEnabled()) {
            log.debug(
                    "HaState."
                            + haState.name() + " requested for csi '"
                            + csiDescriptor.csiName + "' (componentName='"
                            + componentName + "', invocation=" + invocation
                            + ").");
        }
        try {
            VccServiceStatus status = vccServiceMgr.getStatus(SERVICE_NAME);
            if (status != VccServiceStatus.STARTING
                    && status != VccServiceStatus.STARTED) {
                throw new Exception(
                        "Files exchange service must be started to do setCsiCallback.");
            }
            
            // The domain is looked up before the state is examined, so a missing domain fails
            // every state the same way.
            long domainId = HaUtils.getDomainIdFromCsiName(csiDescriptor.csiName);
            DomainLocal domain = getDomainLocalHome().findById(domainId);
            switch (haState) {
            case ACTIVE:
                if (domainId != 0) {
            		// A domain already in service is answered ERR_EXIST and no thread is started.
            		if (!commonInterface.isDomainInService(domainId)) {
                        Runnable request = new DeployDomainRequest(domain, invocation);
                        // A new thread per request, named after the domain, so a slow deploy does
                        // not block the AMF callback.
                        new Thread(request, "DeployDomain[" + domain.getName() + "]").start();
            		} else {
            			log.error(csiDescriptor.csiName + ", you are trying to start is already running.");
	                    sendHAResponse(invocation, AisStatus.ERR_EXIST);            			
            		}
                } else {                        	
                	// A domain id of 0 from the CSI name is answered ERR_UNAVAILABLE.
                	log.error("Couldn't find " + csiDescriptor.csiName);
                    sendHAResponse(invocation, AisStatus.ERR_UNAVAILABLE);
                }
            	break;
            case QUIESCED:
            case QUIESCING:
            case STANDBY:
            	if (log.isDebugEnabled()) {
            		log.debug("Unsupported HaState."
                            + haState.name() + " has been requested (componentName= '"
                            + componentName + "', invocation='" + invocation + "', csiName='"
                            + csiDescriptor.csiName + "').");
            	}
                // These states are not handled; AMF gets ERR_NOT_SUPPORTED.
                sendHAResponse(invocation, AisStatus.ERR_NOT_SUPPORTED);
            	break;
			default:
				log.error("Unknown HaState has been requested: " + haState.name() + "(" + haState.getValue() + ")");
				sendHAResponse(invocation, AisStatus.ERR_NOT_SUPPORTED);
				break;
            }
			log.info("Started domain synchronization");
        } catch (Throwable e) {
        	try {
                sendHAResponse(invocation, AisStatus.ERR_FAILED_OPERATION);
            } catch (Exception ex) {
            	log.error("Couldn't send response back to AMF.");
            }
            log.error("*** EXCEPTION setCsiCallback ***", e);
        }
	}

    /**
     * Manages a particular domain by HA state name.
     * @param invocation
     *            The invocation identifier of the callback.
     * @param haState
     *            The required HA state name (ACTIVE, QUIESCED, QUIESCING, STANDBY)
     * @param csiName
     *            Domain reference in format 'domain/domainId'.
     */
	@MBeanOperation(description="Manages domains - start or stop them", impactType=ImpactType.ACTION)
	public void setCsiCallback(
			@MBeanParameter(name="invocation", description="invocation")
			long invocation, 
			@MBeanParameter(name="haState", description="required status (ACTIVE, QUIESCED, QUIESCING, STANDBY)")
			String haState, 
			@MBeanParameter(name="csiName", description="domain reference in format 'domain/domainId'")
			String csiName) {
    	// The asserts only run when assertions are enabled; otherwise a null value fails later in
    	// valueOf or the callback.
    	assert(null != haState) : "haState should not be null";
    	assert(null != csiName) : "csiName should not be null";
    	HaState state = HaState.valueOf(haState);
    	CsiDescriptor descriptor = new CsiDescriptor();
    	descriptor.csiName = csiName;
    	// Fills a descriptor with only the CSI name and reuses the full callback with this
    	// service's HA component name.
    	setCsiCallback(invocation, HA_COMPONENT_NAME, state, descriptor);
    }
	
    @Override
    public void removeCsiCallback(long invocation, String componentName, String csiName, CsiDescriptor.CsiFlags csiFlags) {
        // AMF has asked you to terminate one or all of the workloads that you are currently executing.
        if (log.isDebugEnabled()) {
            log.debug("removeCsiCallback requested for csi '" + csiName + "' (componentName='" + componentName + "', invocation=" + invocation + ").");
        }
        try {
            VccServiceStatus status = vccServiceMgr.getStatus(SERVICE_NAME);
            if (status != VccServiceStatus.STARTING
                    && status != VccServiceStatus.STARTED) {
                throw new Exception(
                        "Files exchange service must be started to do removeCsiCallback.");
            }
            // The domain id is parsed from the CSI name in the same way as in setCsiCallback.
            DomainLocal domain = getDomainLocalHome().findById(HaUtils.getDomainIdFromCsiName(csiName));
            
            if (null != domain) {
        		// Only a domain in service is undeployed; one not running is answered
        		// ERR_NOT_EXIST.
        		if (commonInterface.isDomainInService(domain.getId())) {
	                Runnable request = new UndeployDomainRequest(domain, invocation);
	                new Thread(request, "UndeployDomain").start();
            	} else {
        			log.error(csiName + ", you are trying to stop is not running.");
                    sendHAResponse(invocation, AisStatus.ERR_NOT_EXIST);            			
            	}
            } else {
            	log.error("Couldn't find " + csiName);
                sendHAResponse(invocation, AisStatus.ERR_UNAVAILABLE);
            }
			log.info("Started domain synchronization");
        } catch (Throwable e) {
        	try {
	            sendHAResponse(invocation, AisStatus.ERR_FAILED_OPERATION);
	        } catch (Exception ex) {
	        	log.error("Couldn't send response back to AMF.");
	        }
	        log.error("*** EXCEPTION removeCsiCallback ***", e);
        }
    }

    /**
     * test credentials without full initialization and log the result
     */
    @MBeanOperation(description = "verify FTCredentials", impactType = ImpactType.ACTION)
    public String verifyConnection( @MBeanParameter(name = "protocol", description = "protocol")
    String protocol, @MBeanParameter(name = "key", description = "the security key")
    String key, @MBeanParameter(name = "host", description = "the host name")
    String host, @MBeanParameter(name = "user", description = "the user name")
    String user, @MBeanParameter(name = "password", description = "password")
    String password) {
        log.info("verifyConnection()");
        // The protocol name must match an FTCredentials.Protocol constant exactly, otherwise
        // valueOf throws before the try below is reached.
        FTCredentials credentials = new FTCredentials(FTCredentials.Protocol
                .valueOf(protocol), host, user, password, key, null);
        String result = "failed";
        log.info("verifyConnection created " + credentials);
        try {
            // Runs the full credential test with no domain, user, prefix, file name or timeout, so
            // the default timeout applies.
            result = String.valueOf(testCredentials(null, null, credentials, null, null, null));
        } catch (Exception e) {
            log.error("failed", e);
        }
        return result + " : finished";
    }

    /**
     * save SFTP credentials and assign them to the campaign
     */
    @MBeanOperation(description = "forceCampaignSFTPCredentials", impactType = ImpactType.ACTION)
    public String forceCampaignSFTPCredentials( @MBeanParameter(name = "domainName", description = "domain name")
    String domainName, @MBeanParameter(name = "campaignName", description = "campaign name in the desired domain")
    String campaignName, @MBeanParameter(name = "hostname", description = "dns hostname name for customer's FTP")
    String hostname, @MBeanParameter(name = "username", description = "name of user on the customer's FTP")
    String username, @MBeanParameter(name = "password", description = "password")
    String password, @MBeanParameter(name = "key", description = "the security key")
    String key) {
        log.info("forceCampaignSFTPCredentials(" + domainName + ", " + campaignName + ")");
        // Stores SFTP credentials and links them to the named campaign; each of the three steps
        // returns its own failure message and stops.
        FTCredentials credentials = new FTCredentials(FTCredentials.Protocol.SFTP, hostname, username, password, key, null);

        log.info("checkCredentials created " + credentials);
        CustomerInfo customerInfo;
        try {
            DomainLocal dl = LocalHomes.getDomainHome(false).findByName(
                    domainName);
            customerInfo = dl.getCustomerInfo();
        } catch (Exception e) {
            String message = "failed to find a domain by name ='" + domainName
                    + "'";
            log.error(message, e);
            return message;
        }
        try {
            FTCredentialUtil.saveToDatabase(credentials, customerInfo);
        } catch (Throwable e) {
            String message = "failed to save credentials '" + credentials;
            log.error(message, e);
            return message;
        }
        try {
            PDCampaignLocal pdl = PDCampaignUtil.getLocalHome(customerInfo.getPartitionId())
                            .findByName(customerInfo.getDomainId(), campaignName);
            PDCampaignValue pdcv = pdl.getPDCampaignValue();
            // The campaign is updated only when the credentials carry an id after saving.
            if (credentials.getId() != null) {
                pdcv.setFtCredentials(credentials);
                pdl.update(pdcv);
            }
        } catch (Throwable e) {
            String message = "failed to save credentials '" + credentials + "' for campaign '" + campaignName + "'";
            log.error(message, e);
            return message;
        }
        log.info("checkCredentials updated " + credentials);
        return credentials.toString() + " : finished";
    }

    @Override
    @MBeanOperation(description = "registerCallback", impactType = ImpactType.ACTION)
    public void registerCallback(@MBeanParameter
    TransferCallback callback, @MBeanParameter(name = "bufferId", description = "buffer identifier")
    FTTaskBufferId bufferId, @MBeanParameter(name = "dbRecordId", description = "database record id")
    Long dbRecordId) {
        // A null callback is ignored without logging.
        if (callback != null) {
            log.debug("Attempting to register callback for " + bufferId
                    + ", dbRecordId#" + dbRecordId);
            commonInterface.registerCallback(callback, bufferId, dbRecordId);
        }
    }

    /**
     * return the filename of recording.
     */
    @MBeanOperation(description = "generate the filename by partitionId and recordingId", impactType = ImpactType.INFO)
    public String getRecordingFile(@MBeanParameter(name = "partitionId", description = "partition id")
    Long partitionId, @MBeanParameter(name = "recordingId", description = "recording id")
    Long recordingId) throws Exception {
        // Any failure, including a missing partition, is returned as the exception text rather
        // than thrown.
        try {
            PartitionLocal pl = LocalHomes.getPartitionHome(false)
                    .findById(partitionId);
            CustomerInfo custInfo = pl.getCustomerInfo();
            return ReportUtil.getRecordingFilename(custInfo.getDomainId(),
                    custInfo.getRecordingTable(), recordingId);
        } catch (Throwable th) {
            log.info("partition#" + partitionId + ", recording#" + recordingId, th);
            return th.toString();
        }
    }

    /**
     * create upload file requests for the given recording
     */
	@MBeanOperation(description = "create a number of tasks for upload", impactType = ImpactType.ACTION)
	public String createRecordingByDisposition(
			@MBeanParameter(name = "domainId", description = "domain id")
			Long domainId, 
			@MBeanParameter(name = "recordingId", description = "recording id")
			Long recordingId, 
			@MBeanParameter(name = "number", description = "number of recordings to send")
			Integer number, 
			@MBeanParameter(name = "host", description = "host name")
			String host, 
			@MBeanParameter(name = "user", description = "user name")
			String user, 
			@MBeanParameter(name = "pass", description = "password")
			String pass) throws Exception {

		// Queues number upload requests for the same recording, each under a distinct remote name,
		// then notifies the uploader once.
		FTCredentials credentials = new FTCredentials(host, user, pass);

		CustomerInfo ci = getDBAssistant().getCustomerInfoByDomainId(domainId);

		RecordingTable recordingTable = ci.getRecordingTable();

		RecordingValue rec = recordingTable.findById(recordingId);

		StringBuilder buf = new StringBuilder();

		if (false == FTUtil.isCredentialNonEmpty(credentials)) {
			credentials = new FTCredentials("10.5.208.130", "testuser", "<password>");
		}

		buf.append("get recording ").append(rec).append(";");
		FileRequestValue fileRequest = null;
		// The seed is the current time times 100,000, and each request adds its index, so the nth
		// name ends in _aka_ followed by seed + n; names stay distinct while number is below
		// 100,000.
		long seed = System.currentTimeMillis() * 100000;
		for (int i = 0; i < number; i++) {
			FTRemoteFile remoteFile = FTPRecordingFilename.getRecordingFile(rec, ci);

			fileRequest = new FileRequestValue();
			fileRequest.setFlags(0L);
			fileRequest.setFileType(FileRequestValue.FileType.RECORDING);
			fileRequest.setUpload(true);
			fileRequest.setCreated(System.currentTimeMillis());
			fileRequest.setDomainId(ci.getDomainId());
			fileRequest.setLocalFile(rec.getNasFile().relativePath);
			fileRequest.setRemoteFilename(remoteFile.getName() + "_aka_"
					+ (seed + i));
			fileRequest.setRemoteDirectory(remoteFile.getDirectory()
					.toString());
			fileRequest.setCredentials(credentials);

			// createRequest's result only selects the debug message; the notification is sent once
			// after the loop.
			if (FileRequestUtil.createRequest(fileRequest, ci)) {
				log.debug("queueRecordingsForUpload(): going to notify the uploader");
			} else {
				log.debug("queueRecordingsForUpload(): needn't in the notification");
			}
		}
		
		// Uses the last request built; with number 0 the loop never runs and null is passed.
		FileRequestUtil.notifyUploader(fileRequest, ci);
				
		buf.append("done");
		return buf.toString();
	}


	@MBeanOperation(description = "Generate the link for email tracking", impactType = ImpactType.ACTION)
	public String testParallelStart(@MBeanParameter(name = "domainId", description = "domain id") Long domainId,
			@MBeanParameter(name = "nRepeatings", description = "number of repeatings") Long nRepeatings) throws Exception {		
		// Submits nRepeatings rereads of the same domain to the executor at once, so they run
		// concurrently up to the pool size; the method returns after submission.
		try {
			DomainLocalHome domainLH = LocalHomes.getDomainHome(false);
			final DomainLocal domainObj = domainLH.findById(domainId);
			log.info("testParallelStart has started");
			for (long i = 0; i < nRepeatings; i++) {
				rereadDomain(domainLH, domainObj);
			}
			log.info("testParallelStart has finished");
			return "Ok. See the log for details.";
		} catch (Throwable e) {
			throw new IllegalStateException(e);
		}
	}

	@MBeanOperation(description = "Re-read the domain. It is intended for skipped domain", impactType = ImpactType.ACTION)
	public String rereadDomain(@MBeanParameter(name = "domainId", description = "domain id") Long domainId) throws Exception {		
		// The domain lookup runs on the caller's thread and its failures are wrapped in
		// IllegalStateException; the reread itself is asynchronous, so the finished log line means
		// submitted.
		try {
			final DomainLocalHome domainLH = LocalHomes.getDomainHome(false);
			final DomainLocal domainObj = domainLH.findById(domainId);
			log.info("rereadDomain has started");
			rereadDomain(domainLH, domainObj);
			log.info("rereadDomain has finished");
			return "Ok. See the log for details.";
		} catch (Throwable e) {
			throw new IllegalStateException(e);
		}
	}

	@MBeanOperation(description = "Show the list of skipped domains", impactType = ImpactType.INFO)
	public String showSkippedDomains() {
		// Ids separated by single spaces with a trailing space; the capacity assumes about eight
		// characters per id.
		StringBuilder buf = new StringBuilder(skippedDomains.size() * 8);
		for (Long domainId: skippedDomains) {
			buf.append(domainId).append(' ');
		}
		return buf.toString();
	}

	@MBeanOperation(description = "Test new functionality (FilesExchangeService)")
	public String testLoading(
			@MBeanParameter(name = "nFiles", description = "number of files to transfer") 
			Integer nFiles, 
			@MBeanParameter(name = "seconds", description = "seconds for executing the test") 
			Integer seconds, 
			@MBeanParameter(name = "nBuffers", description = "number of different task buffers") 
			Integer nBuffers, 
			@MBeanParameter(name = "nAddress", description = "number of different addresses") 
			Integer nAddress, 
			@MBeanParameter(name = "nExecutions", description = "umber of test executions") 
			Integer nExecutions) {
		log.info("testLoading(nFiles=" + nFiles + ", nSeconds=" + seconds + ", nBuffers=" + nBuffers + ", nAddress=" + nAddress + ")");
		StringBuilder buf = new StringBuilder();
		// Any failure of the load test is appended to the returned text instead of thrown.
		try {
			FTTests tests = new FTTests();
			buf.append(tests.testLoading(nFiles, seconds, nBuffers, nAddress, nExecutions));
		} catch (Throwable e) {
			String message = "\nerror while executing tests :" + e.toString();
			log.error(message, e);
			buf.append(message);
		}
		log.info("testLoading() finished, result = " + buf.toString());
		return buf.toString();
	}
    
    // Tries each pattern in turn at the current position and returns the first match. A successful
    // parse moves position past the text it consumed, so the next part starts there; a failed one
    // leaves the index unchanged and sets the error index used in the exception.
    private static Date convertDatePart(String majorFieldname, String minorFieldname, String dateAsString, ParsePosition position, String[] dateFormats) throws ParseException {
    	// English locale so month names for the MMM pattern are read in English; the check below
    	// only guarantees an instance whose pattern can be replaced.
    	DateFormat dFormat = DateFormat.getDateInstance(DateFormat.FULL, Locale.ENGLISH);
    	Date result = null;
    	if (!(dFormat instanceof SimpleDateFormat)) {
    		dFormat = new SimpleDateFormat("E", Locale.ENGLISH);
    	}
		SimpleDateFormat sdFormat = (SimpleDateFormat)dFormat;
		for (String format: dateFormats) {
			sdFormat.applyPattern(format);
			result = sdFormat.parse(dateAsString, position);
			if (result != null) {
				return result;
			}
		}
		throw new ParseException(majorFieldname + ": failed to parse " + minorFieldname + " from string '" + dateAsString + "', position " + position.getErrorIndex(), position.getErrorIndex());
    }
    
    /**
     * parse date and time (like "2011-05-22 17:46")
     * @param fieldname
     * @param dateAsString
     * @return Date object
     * @throws ParseException if the string format is wrong
     */
    //yyyy-M-d H:mm
    private static Date convertDate(String fieldname, String dateAsString) throws ParseException {
		Calendar parseCal = Calendar.getInstance(Locale.ENGLISH);
		Calendar dateCalendar = Calendar.getInstance(Locale.ENGLISH);
		Date date = null;
		Date dayOrDateTime = null;
		ParsePosition position = new ParsePosition(0);
		// Each date pattern ends in a space so the separator is consumed before the time is
		// parsed.
		String[] dateFormats = {"yyyy-MM-d ", "yyyy-MMM-d "};
		String[] timeFormats = {"h:m a", "k:m", "ha", "h a", "k", "H"};
		parseCal.setLenient(false);
		
		dayOrDateTime = convertDatePart(fieldname, "date", dateAsString, position, dateFormats);
		date = convertDatePart(fieldname, "time", dateAsString, position, timeFormats);
		
		// The time-only parse yields a date at the epoch day, so year, month and day are copied
		// over from the date parse.
		parseCal.setTime(date);
		dateCalendar.setTime(dayOrDateTime);
		parseCal.set(Calendar.DATE, dateCalendar.get(Calendar.DATE));
		parseCal.set(Calendar.MONTH, dateCalendar.get(Calendar.MONTH));
		parseCal.set(Calendar.YEAR, dateCalendar.get(Calendar.YEAR));
		
		return parseCal.getTime();
	}
    
	// Restores every row of the recording table that has a saved status, not only those of one
	// campaign or period, and resets its upload priority to 0.
	private static StringBuilder cancelRecordingsImpl(StringBuilder message, RecordingTableImpl recTable) {
		StringBuilder whatAndWhere = new StringBuilder(200);

		whatAndWhere.append("recording_status = rec_status_saved, rec_status_saved = NULL, upload_priority = 0 WHERE rec_status_saved IS NOT NULL");
		
		log.info("going to execute the update query, whatAndWhere='" + whatAndWhere.toString() + "'");
		int saved = recTable.genericUpdate(whatAndWhere.toString());
		String tmpMessage = "the " + saved + " rows were updated";
		log.info(tmpMessage);
		message.append(tmpMessage).append("\n");
		return message;
	}

	// Marks matching recordings for upload again in two updates, then notifies the uploader for
	// the domain or the campaign.
	private StringBuilder resendRecordings(StringBuilder message, RecordingTableImpl recTable, CustomerInfo ci, Long campaignId, Date startDatetime, Date endDatetime, Long priority) throws ParseException {
		StringBuilder commonFilter = new StringBuilder(200);
		StringBuilder whatAndWhereSave = new StringBuilder(200);
		StringBuilder whatAndWhereUpdate = new StringBuilder(200);
		FTDataPart dp = null;
		
		//common filter section
		commonFilter.append("deleted=").append(0);//don't save tasks for deleted recordings
		commonFilter.append(" AND recording_status <> ").append(RecordingStatus.NONE.getInteger());//don't save tasks for NONE recordings
		if (campaignId != null) {
			commonFilter.append(" AND pd_campaign_fk = ").append(campaignId);
			// A campaign resend notifies that campaign's row set; a domain resend notifies the row
			// sets of every campaign.
			dp = FTDataPart.campaign(ci.getDomainId(), campaignId, EnumSet.of(FTDataPart.Part.RowSet));
		} else {
			dp = FTDataPart.domain(ci.getDomainId(), EnumSet.of(FTDataPart.Part.RowSetEveryCampaign));
		}
		SimpleDateFormat datetimeFmtL = getDatetimeFmt();
		if (startDatetime != null) {
			message.append("from ").append(datetimeFmtL.format(startDatetime));
			// Bounds are inclusive and compared in milliseconds, for example created >=
			// startDatetime.getTime().
			commonFilter.append(" AND created >= ").append(startDatetime.getTime());
		}
		if (endDatetime != null) {
			message.append(" to ").append(datetimeFmtL.format(endDatetime));
			commonFilter.append(" AND created <= ").append(endDatetime.getTime());
		}
		if (startDatetime == null && endDatetime == null) {
			message.append("for all time");
		}
		message.append('\n');
		
		//save old flags
		whatAndWhereSave.append("rec_status_saved = recording_status WHERE ");
		// Only rows without a saved status get one, so a second resend keeps the status saved by
		// the first and cancel can still restore it.
		whatAndWhereSave.append(commonFilter).append(" AND rec_status_saved IS NULL");
		
		//update recordings
		whatAndWhereUpdate.append("recording_status = ").append(RecordingStatus.WAITING_FOR_UPLOAD.getInteger());
		// A null priority becomes 0, the value regular recordings use.
		whatAndWhereUpdate.append(", ").append("upload_priority = ").append(priority == null? 0 : priority.longValue());
		whatAndWhereUpdate.append(" WHERE ");
		whatAndWhereUpdate.append(commonFilter);
		
		log.info("going to execute the update query, whatAndWhere='" + whatAndWhereSave.toString() + "'");
		// The save must run before the status update, otherwise the saved value would already be
		// the waiting status.
		int saved = recTable.genericUpdate(whatAndWhereSave.toString());
		String tmpMessage = "the " + saved + " rows were saved";
		log.info(tmpMessage);
		message.append("\n").append(tmpMessage).append("\n");
		

		log.info("going to execute the update query, whatAndWhere='" + whatAndWhereUpdate.toString() + "'");
		int updated = recTable.genericUpdate(whatAndWhereUpdate.toString());
		tmpMessage = "the " + updated + " rows were updated";
		log.info(tmpMessage);
		message.append(tmpMessage).append("\n");

		
		FTNotification.notifyUploader(ci, dp, commonInterface.getDefaultAssistant().getScheduledExecutor());

		return message;
	}
	
	// Writes the domain name in quotes followed by its id in parentheses and a newline.
	private static void appendDomainId(StringBuilder message, CustomerInfo ci) {
		message.append("domain '").append(ci.getDomainName()).append('\'')
		.append("(id=").append(ci.getDomainId()).append(")\n");
	}
	
	// Resolves the domain, optionally the campaign, and the time bounds, then runs the resend; an
	// unknown domain or named campaign returns its error message instead of throwing.
	private String resendRecordingsImpl(String domainNameOrId, String campaignNameOrId, String startDatetime, String endDatetime, Long priority) throws ParseException, DatabaseException {
		Long domainId;
		try {
			domainId = getDomainIdByStringNameOrId(domainNameOrId);
		} catch (ParseException ex) {
			return ex.getMessage();
		}
		CustomerInfo ci = commonInterface.getDefaultAssistant().getDBAssistant().getCustomerInfoByDomainId(domainId);
		Long campaignId = null;
		StringBuilder message = new StringBuilder(200);
		appendDomainId(message, ci);
		try {
			// With no campaign given, the resend covers the whole domain. A given campaign that
			// cannot be resolved ends the request.
			campaignId = getCampaignIdByStringNameOrId(ci.getPartitionId(), campaignNameOrId);
			message.append("campaignId=").append(campaignId).append("\n");
		} catch (ParseException e) {
			if (campaignNameOrId != null && !"".equals(campaignNameOrId)) {
				return e.getMessage();
			}
		}
		RecordingTableImpl recTable = new RecordingTableImpl(ci.getPartitionId(), ci .getDBInfo());
		
		// A null or empty string leaves that side of the period open.
		Date startDt = startDatetime != null && !"".equals(startDatetime)? convertDate("startDateTime", startDatetime) : null;
		Date endDt = endDatetime != null && !"".equals(endDatetime)? convertDate("endDateTime", endDatetime) : null;
		
		return resendRecordings(message, recTable, ci, campaignId, startDt, endDt, priority).toString();
	}
	
	@MBeanOperation(description = "resend recordings for the given campaign and period", impactType = ImpactType.ACTION)
	public String resendCampaignRecordings(@MBeanParameter(name = "domainNameOrId", description = "Name of the domain or ID") String domainNameOrId,
			@MBeanParameter(name = "campaignNameOrId", description = "Name of the campaign or ID") String campaignNameOrId,
			@MBeanParameter(name = "startDatetime", description = "(Optional) Start date time, yyyy-mm-dd HH:MM") String startDatetime,  
			@MBeanParameter(name = "endDatetime", description = "(Optional) End date time, yyyy-mm-dd HH:MM") String endDatetime,  
			@MBeanParameter(name = "priority", description = "(Optional) Regular recordings have priority 0. The files with lesser priority are sent first.") Long priority) throws ParseException, DatabaseException {
		// All parameters pass through unchanged to the shared implementation.
		return resendRecordingsImpl(domainNameOrId, campaignNameOrId, startDatetime, endDatetime, priority);
	}
	
	@MBeanOperation(description = "resend recordings for the given period with given priority", impactType = ImpactType.ACTION)
	public String resendRecordings(@MBeanParameter(name = "domainNameOrId", description = "Name of the domain or ID") String domainNameOrId,
			@MBeanParameter(name = "startDatetime", description = "(Optional) Start date time, yyyy-mm-dd HH:MM") String startDatetime,  
			@MBeanParameter(name = "endDatetime", description = "(Optional) End date time, yyyy-mm-dd HH:MM") String endDatetime,
			@MBeanParameter(name = "priority", description = "(Optional) Regular recordings have priority 0. The files with lesser priority are sent first.") Long priority) throws ParseException, DatabaseException {
		// Covers the whole domain; no campaign is resolved.
		return resendRecordingsImpl(domainNameOrId, null, startDatetime, endDatetime, priority);
	}
	
	@MBeanOperation(description = "resend all recordings for the given campaign", impactType = ImpactType.ACTION)
	public String resendAllCampaignRecordings(
			@MBeanParameter(name = "domainNameOrId", description = "Name of the domain or ID")
			String domainNameOrId, 
			@MBeanParameter(name = "campaignNameOrId", description = "Name of the campaign or ID")
			String campaignNameOrId) throws ParseException, DatabaseException {
		// Whole history of one campaign with priority 10 instead of the regular 0.
		return resendRecordingsImpl(domainNameOrId, campaignNameOrId, null, null, 10l);
	}
	
	@MBeanOperation(description = "resend all recordings for the given domain", impactType = ImpactType.ACTION)
	public String resendAllRecordings(
			@MBeanParameter(name = "domainNameOrId", description = "Name of the domain or ID")
			String domainNameOrId) throws ParseException, DatabaseException {
		// Whole history of the domain with priority 10.
		return resendRecordingsImpl(domainNameOrId, null, null, null, 10l);
	}
	
	@MBeanOperation(description = "cancel resending domain recordings for the whole domain", impactType = ImpactType.ACTION)
	public String cancelResendRecordings(
			@MBeanParameter(name = "domainNameOrId", description = "Name of the domain or ID")
			String domainNameOrId) throws ParseException, DatabaseException {
		// Unlike the resend operations, an unknown domain here throws ParseException instead of
		// returning the message.
		Long domainId = getDomainIdByStringNameOrId(domainNameOrId);
		CustomerInfo ci = commonInterface.getDefaultAssistant().getDBAssistant().getCustomerInfoByDomainId(domainId);
		RecordingTableImpl recTable = new RecordingTableImpl(ci.getPartitionId(), ci .getDBInfo());
		StringBuilder message = new StringBuilder(200);
		appendDomainId(message, ci);
		
		return cancelRecordingsImpl(message, recTable).toString();
	}
	
	@MBeanOperation(description = "check date", impactType = ImpactType.INFO)
	public String checkDate(
			@MBeanParameter(name = "date", description = "date (and possibly time). Supported formats are: yyyy-mm-dd HH:MM")
			String date) throws ParseException {
		// The text must follow the convertDate patterns; on a parse failure the ParseException
		// reaches the caller.
		Date dt = date == null? null : convertDate("DateTime", date);
		return getDatetimeFmt().format(dt);
	}
	
	@MBeanOperation(description = "calculate number of unsent recordings for the given campaign or for the whole domain", impactType = ImpactType.INFO)
	public String countUnsentRecordings(
			@MBeanParameter(name = "domainNameOrId", description = "Name of the domain or ID")
			String domainNameOrId, 
			@MBeanParameter(name = "campaignNameOrId", description = "(Optional) Name of the campaign or ID")
			String campaignNameOrId) throws ParseException, DatabaseException {
		Long domainId;
		try {
			domainId = getDomainIdByStringNameOrId(domainNameOrId);
		} catch (ParseException ex) {
			return ex.getMessage();
		}
		CustomerInfo ci = commonInterface.getDefaultAssistant().getDBAssistant().getCustomerInfoByDomainId(domainId);
		RecordingTableImpl recTable = new RecordingTableImpl(ci.getPartitionId(), ci .getDBInfo());
		Long campaignId = null;
		Address address = null;
		StringBuilder message = new StringBuilder(200);
		appendDomainId(message, ci);
		try {
			// A campaign that cannot be resolved is skipped silently, and the count is taken with
			// a null address.
			campaignId = getCampaignIdByStringNameOrId(ci.getPartitionId(), campaignNameOrId);
			if (campaignId != null) {
				address = new Address(new Address.Campaign(campaignId));
			}
			message.append("campaignId=").append(campaignId).append("\n");
		} catch (ParseException e) {
			//nop
		}

		// Counts only rows waiting for upload.
		long count = recTable.count(address, null, EnumSet.of(RecordingStatus.WAITING_FOR_UPLOAD), null);
		message.append("count of rows = ").append(count);
		return message.toString();
	}

	@Override
	public Set<FTMandate> getMandates() {
		// Returns the common interface's current mandates.
		return commonInterface.getMandates();
	}

	@Override
	@MBeanOperation(description="Check if remote interface is alive and valid")
	public boolean ping() throws RemoteException {
		log.debug("ping(), active=" + active + ", filesExchangeBalancePoolId=" + filesExchangeBalancePoolId);
		// True only after initializeService has finished.
		return active;
	}

	@Override
	@MBeanOperation(description="Check if remote interface is alive and valid. Similar to ping() but return filesExchangeBalancePoolId on success")
	public int pingBalancePoolId() throws RemoteException {
		log.debug("ping(), active=" + active + ", filesExchangeBalancePoolId=" + filesExchangeBalancePoolId);
		// Returns 0 while inactive, so callers can treat a zero answer as not available.
		return active? filesExchangeBalancePoolId : 0;
	}

	@MBeanOperation(description="Print all active mandates")
	public String printMandates() {
		return commonInterface.printMandates();
	}
	
	@MBeanAttribute(description="Use gracefulShutdown()/gracefulUp() to activate/deactivate")
	public boolean isActive() {
		return active;
	}

	// Grants the domain to the common interface and the domain's manager, then checks orphaned
	// export rule runs and forwards the grant to the transcript export service; failures of those
	// last two steps are only logged.
	@Override
	@MBeanOperation(description = "Grant permission to work with particular domain.")
	public void grantMandate(
			@MBeanParameter(name = "domainId", description = "")
			long domainId, 
			@MBeanParameter(name = "periodEnd", description = "")
			long periodEnd,
			@MBeanParameter(name = "hostId", description = "") 
			long hostId) throws DatabaseException {
		log.debug("grantMandate(domainId=" + domainId + ", periodEnd=" + periodEnd + ", hostId=" + hostId + ") entering");
		FTMandate mandate = new FTMandate(FTEntity.domain(domainId), periodEnd, hostId);
		HashSet<FTMandate> mandates = new HashSet<FTMandate>();
		mandates.add(mandate);
		commonInterface.grantMandates(mandates);
		// Creates the manager if absent and passes it the mandate end.
		getFileTransferManager(domainId).grant(periodEnd);
		try {
			getFileExportManager().checkOrphanedRuleRuns(domainId);
		} catch (FileExportException e) {
			log.error("Failed to check for orphaned rule runs: " + e.getExportExceptionCause(), e);
		}
		try {
			getTranscriptExportService().grantMandate(domainId, periodEnd, hostId);
		} catch (Exception e) {
			log.warn("Failed to retransmit grant into TranscriptExportService", e);
		}
		log.debug("grantMandate(domainId=" + domainId + ", periodEnd=" + periodEnd + ", hostId=" + hostId + ") exiting");
	}

    protected TranscriptExportService getTranscriptExportService() {
        // Looked up by service name on each call.
        return (TranscriptExportService)VccServiceUtils.getService("TranscriptExport");
    }

	@Override
	@MBeanOperation(description = "Revoke permission to work with particular domain.")
	public void revokeMandate(
			@MBeanParameter(name = "domainId", description = "")
			long domainId) throws DatabaseException {
		// Revokes with period end 0 and drops the domain's manager; the next
		// getFileTransferManager call for the domain builds a fresh one.
		FTMandate mandate = new FTMandate(FTEntity.domain(domainId), 0L);
		HashSet<FTMandate> mandates = new HashSet<FTMandate>();
		mandates.add(mandate);
		commonInterface.revokeMandates(mandates);
		synchronized (fileTransferManagers) {
			fileTransferManagers.remove(domainId);
		}
	}
	
	///////////
	// MBeans
	
	@MBeanAttribute(description = FILES_EXCHANGE_BALANCE_POOL_ID_PROPERTY)
	public int getBalancePoolId() {
		return filesExchangeBalancePoolId;
	}

	@MBeanAttribute
	public void setBalancePoolId( int filesExchangeBalancePoolId ) {
		// Takes effect on the next ping; callers that read 0 as inactive will see a host
		// configured with 0 as inactive.
		this.filesExchangeBalancePoolId = filesExchangeBalancePoolId;
	}

	@MBeanOperation(description = "Human-readable status of active transfers per domain", impactType = ImpactType.INFO)
	public String printFileTransferManagers() {
		StringBuilder sb = new StringBuilder();
		HashMap<Long, FileTransferManager> managers;
		synchronized (fileTransferManagers) {
			// The map is copied under the lock and each status is built outside it, so slow status
			// calls do not block other users of the map.
			managers = new HashMap<Long, FileTransferManager>(fileTransferManagers);
		}
		for(Map.Entry<Long, FileTransferManager> e : managers.entrySet()) {
			sb.append(e.getKey());
			sb.append(": ");
			sb.append(e.getValue().status());
			sb.append("\n");
		}
		return sb.toString();
	}

	@MBeanOperation(description = "Human-readable status of transfers for a particular domain", impactType = ImpactType.INFO)
	public String printFileTransferManagerStatus(@MBeanParameter(name = "domainId", description = "") long domainId) {
		FileTransferManager fileTransferManager = null;
		synchronized (fileTransferManagers) {
			fileTransferManager = fileTransferManagers.get(domainId);
		}
		if (fileTransferManager == null) {
			// The literal text null when the domain has no manager here.
			return "null";
		}
		return fileTransferManager.status();
	}
	
	@MBeanOperation(description = "Debug info", impactType = ImpactType.INFO)
	public String printBuffers() {
		log.debugf("printBuffers()");
		return commonInterface.printBuffers();
	}

	@MBeanOperation(description = "com.syratec.fileTransfer.executor.dbQueryThreads", impactType = ImpactType.INFO)
	public int getDbQueryExecutorMaximumPoolSize() {
		// Read from the default assistant's DB query executor each call.
		int size = commonInterface.getDefaultAssistant().getDbQueryExecutorMaximumPoolSize();
		log.debug("getDbQueryExecutorMaximumPoolSize() return " + size);
		return size;
	}

	@MBeanOperation(description = "com.syratec.fileTransfer.executor.dbQueryThreads", impactType = ImpactType.ACTION)
	public void setDbQueryExecutorMaximumPoolSize(@MBeanParameter(name = "maximumPoolSize", description = "") int maximumPoolSize) {
		log.debug("setDbQueryExecutorMaximumPoolSize(" + maximumPoolSize + ")");
		// Changes the maximum size of the DB query pool that onChange, domainSync and
		// rereadDomains run on.
		commonInterface.getDefaultAssistant().setDbQueryExecutorMaximumPoolSize(maximumPoolSize);
	}

	private void logVersions() {
		log.info("JSch version 0.1.54");
	}

	private void logVariables() {
		log.info("five9.ftp.connectTimeout=" + TransferConstants.connectTimeout);
		log.info("five9.ftp.commandTimeout=" + TransferConstants.commandTimeout);
		log.info("five9.ftp.wholeConnectTimeout=" + TransferConstants.wholeConnectTimeout);
		// This property is read here only to be logged, with 31,000 as the default shown.
		log.info("com.syratec.filetransfer.common.FileTransferManager.timeout=" + Integer.getInteger("com.syratec.filetransfer.common.FileTransferManager.timeout", 31000));
		log.info("com.syratec.filetransfer.common.RuntimeCheck.lowMemPercent=" + runtimeCheck.getLowMemPercent());
		log.info("com.syratec.filetransfer.common.RuntimeCheck.memCheckInterval=" + runtimeCheck.getMemCheckInterval());
	}

	@Override
	@MBeanOperation(description = "Start File Export Rule RUn", impactType = ImpactType.ACTION)
	public long startFileExportRuleRun(
			@MBeanParameter(name = "domainId", description = "Id of domain")
			Long domainId, 
			@MBeanParameter(name = "partitionId", description = "Id of partition") 
			Long partitionId, 
			@MBeanParameter(name = "ruleId", description = "Id of rule") 
			Long ruleId, 
			@MBeanParameter(name = "fromTimestamp", description = "From time stamp") 
			Long fromTimestamp,
			@MBeanParameter(name = "toTimestamp", description = "To timestamp") 
			Long toTimestamp) throws FileExportException {
		// Delegates to the file export manager service; a missing service throws
		// FileExportException.
		return getFileExportManager().startFileExportRuleRun(domainId, partitionId, ruleId, fromTimestamp, toTimestamp);
	}
	
	@Override
	@MBeanOperation(description = "Cancel File Export Rule RUn", impactType = ImpactType.ACTION)
	public void cancelFileExportRuleRun(
			@MBeanParameter(name = "domainId", description = "Id of domain")
			Long domainId, 
			@MBeanParameter(name = "partitionId", description = "Id of partition") 
			Long partitionId, 
			@MBeanParameter(name = "ruleId", description = "Id of rule") 
			Long ruleId, 
			@MBeanParameter(name = "runId", description = "Id of run") 
			Long runId) throws FileExportException {
		// Delegates to the file export manager service; a missing service throws
		// FileExportException.
		getFileExportManager().cancelFileExportRuleRun(domainId, partitionId, ruleId, runId);
	}
	
	@Override
	@MBeanOperation(description = "Process Advanced Recording Upload for given recording", impactType = ImpactType.ACTION)
    public void enhancedExport(@MBeanParameter(name = "domainId") Long domainId, @MBeanParameter(name = "recordingId") Long recordingId) throws RemoteException {
        try {
            // This service is passed along; export failures are logged and not rethrown.
            getFileExportManager().enhancedExport(domainId, recordingId, this);
        } catch (FileExportException e) {
            log.warn("enhancedExport(" + domainId + ", " + recordingId + ")", e);
        }
    }
	
	
	public void completeFileExportRuleRun(long domainId, long ruleId, long runId) throws FileExportException {
		// Delegates to the file export manager service; a missing service throws
		// FileExportException.
		getFileExportManager().completeFileExportRuleRun(domainId, ruleId, runId);
	}

    // Looks the service up by name on every call and throws EXPORT_SERVICE_NOT_FOUND when it is
    // absent.
    private FileExportManager getFileExportManager() throws FileExportException {
        FileExportManager fileExportManager = (FileExportManager)VccServiceUtils.getService("FileExportManager");
        if (fileExportManager != null) {
            return fileExportManager;
        }
        throw new FileExportException("File Export Manager service not found", FileExportException.FileExportExceptionCause.EXPORT_SERVICE_NOT_FOUND);
    }

    // The attributes from here on pass through to static settings of other classes, so a change
    // affects every user of those classes in this JVM, not only this service.
    @MBeanAttribute(description = "com.syratec.filetransfer.common.FileTransferSFTPClient.maxChannels hard limit maximum number of active sftp channels per whole JVM for advanced recordings export")
    public int getMaxSftpChannels() {
        return FileTransferSFTPClient.getMaxChannels();
    }

    @MBeanAttribute
    public void setMaxSftpChannels(int maxChannels) {
        FileTransferSFTPClient.setMaxChannels(maxChannels);
    }
    
    @MBeanAttribute(description = "com.syratec.filetransfer.common.FileExportBackgroundCheck.maxSftpPool reduce number of background retry processes for advanced recordings export if number of active sftp channels above the threshold")
    public int getMaxSftpPool() {
        return FileExportBackgroundCheck.getMaxSftpPool();
    }

    @MBeanAttribute
    public void setMaxSftpPool(int maxSftpPool) {
        FileExportBackgroundCheck.setMaxSftpPool(maxSftpPool);
    }

    @MBeanAttribute(description = "Current count of active sftp channels for advanced recordings export")
    public int getSftpPoolCount() {
        return FileTransferSFTPClient.getPoolCount();
    }

    @MBeanAttribute(description = "com.syratec.filetransfer.common.FileExportProcess.transferTrackingEnabled" +
                "indicates if file transfer process tracking enabled")
    public boolean isTransferTrackingEnabled() {
        return FileExportProcess.isTransferTrackingEnabled();
    }

    @MBeanAttribute
    public void setTransferTrackingEnabled(boolean enabled) {
        FileExportProcess.setTransferTrackingEnabled(enabled);
    }

    @MBeanAttribute(description = "com.syratec.filetransfer.common.FileExportProcess.transferTrackingTimeout" +
                "indicates timeout when transfer process is considered failed")
    public long getTransferTrackingTimeout() {
        return FileExportProcess.getTransferTrackingTimeout();
    }

    @MBeanAttribute
    public void setTransferTrackingTimeout(long timeout) {
        FileExportProcess.setTransferTrackingTimeout(timeout);
    }

    @MBeanAttribute(description = "com.syratec.filetransfer.common.FileExportProcess.transferTrackingInterval" +
                "indicates time interval between transfer process checks")
    public long getTransferTrackingInterval() {
        return FileExportProcess.getTransferTrackingInterval();
    }

    @MBeanAttribute
    public void setTransferTrackingInterval(long interval) {
        FileExportProcess.setTransferTrackingInterval(interval);
    }

    @MBeanAttribute(description = "com.syratec.fileTransfer.simpleCongestionControl.enabled" +
                "indicates if simple congestion control is enabled")
    public boolean isCongestionControlEnabled() {
        // Also decides whether getCongestionControl returns null or a per-domain instance.
        return SimpleCongestionControl.isEnabled();
    }

    @MBeanAttribute
    public void setCongestionControlEnabled(boolean enabled) {
        SimpleCongestionControl.setEnabled(enabled);
    }

    @MBeanAttribute(description = "com.syratec.fileTransfer.simpleCongestionControl.minDelay" +
    		"indicates minimal delay between attempts")
	public static long getCongestionControlMinDelay() {
		return SimpleCongestionControl.getMinDelay();
	}

    @MBeanAttribute
    public static void setCongestionControlMinDelay(long minDelay) {
        SimpleCongestionControl.setMinDelay(minDelay);
    }

    @MBeanAttribute(description = "com.syratec.fileTransfer.simpleCongestionControl.maxDelay" +
    		"indicates maximal delay between attempts")
	public static long getCongestionControlMaxDelay() {
		return SimpleCongestionControl.getMaxDelay();
	}

    @MBeanAttribute
    public static void setCongestionControlMaxDelay(long maxDelay) {
        SimpleCongestionControl.setMaxDelay(maxDelay);
    }

    @MBeanAttribute(description = "com.syratec.fileTransfer.simpleCongestionControl.delayDelta" +
    		"indicates linear delay decrease value")
	public static long getCongestionControlDelayDelta() {
		return SimpleCongestionControl.getDelayDelta();
	}

    @MBeanAttribute
    public static void setCongestionControlDelayDelta(long delayDelta) {
        SimpleCongestionControl.setDelayDelta(delayDelta);
    }

    @MBeanAttribute(description = "com.syratec.fileTransfer.simpleCongestionControl.delayGrowFactor" +
    		"indicates exponential delay grow factor")
	public static double getCongestionControlDelayGrowFactor() {
		return SimpleCongestionControl.getDelayGrowFactor();
	}

    @MBeanAttribute
    public static void setCongestionControlDelayGrowFactor(double delayGrowFactor) {
        SimpleCongestionControl.setDelayGrowFactor(delayGrowFactor);
    }

    @MBeanAttribute(description = "com.syratec.filetransfer.common.FileExportProcess.transferTrackingNextAttemptShift" +
                "indicates delay to avoid new attempt between checks")
    public static long getTransferTrackingNextAttemptShift() {
        return FileExportProcess.getTransferTrackingNextAttemptShift();
    }

    @MBeanAttribute
    public static void setTransferTrackingNextAttemptShift(long transferTrackingNextAttemptShift) {
        FileExportProcess.setTransferTrackingNextAttemptShift(transferTrackingNextAttemptShift);
    }

	@MBeanAttribute(description = "com.syratec.filetransfer.common.QueueRecordingForUpload.dispositionFetchTimeout " +
            "interval of time to fetch disposition from call session")
    public static  long getDispositionFetchTimeout() {
        return QueueRecordingForUpload.getDispositionFetchTimeout();
    }

    @MBeanAttribute
    public static void setDispositionFetchTimeout(long dispositionFetchTimeout) {
        QueueRecordingForUpload.setDispositionFetchTimeout(dispositionFetchTimeout);
    }

    @MBeanAttribute(description = "com.syratec.filetransfer.common.FileTransferManager.sshjEnabledFor " +
	            "comma-separated list of sftp hosts for which sshj lib is enabled " +
	            "disabled globally if empty, enabled - if *")
    public static String getSshjEnabledFor() {
        return FileTransferManager.getSshjEnabledFor();
    }

    @MBeanAttribute
    public static void setSshjEnabledFor(String sshjEnabled) {
        FileTransferManager.setSshjEnabledFor(sshjEnabled);
    }

    @MBeanAttribute(description = "com.syratec.filetransfer.common.FileTransferManager.connectionPoolingEnabledFor " +
	            "comma-separated list of hosts for which connection pooling is enabled " +
	            "disabled globally if empty, enabled - if *")
    public static String getConnectionPoolingEnabledFor() {
        return FileTransferManager.getConnectionPoolingEnabledFor();
    }

    @MBeanAttribute
    public static void setConnectionPoolingEnabledFor(String connectionPoolingEnabledFor) {
        FileTransferManager.setConnectionPoolingEnabledFor(connectionPoolingEnabledFor);
    }
    
    
	// The same instance whose low-memory test gates the export notifications.
	public RuntimeCheck getRuntimeCheck() {
		return runtimeCheck;
	}

    @MBeanAttribute(description = "com.syratec.filetransfer.common.RuntimeCheck.lowMemPercent ignore export tasks if memory free below given threshold")
    public int getLowMemPercent() {
        // Below this free-memory percentage the export notifications are ignored and return 0.
        return runtimeCheck.getLowMemPercent();
    }

    @MBeanAttribute
    public void setLowMemPercent(int lowMemPercent) {
        runtimeCheck.setLowMemPercent(lowMemPercent);
    }
    
    @MBeanOperation(description = "an approximation to the percent of memory currently available rounded to the whole percent between 0 and 100", impactType = ImpactType.INFO)
    public int getFreeMemoryPercent() {
        // A rounded figure between 0 and 100, taken from runtimeCheck.
        return runtimeCheck.freeMemoryPercent();
    }
	
	@MBeanOperation(description = "test background check 1", impactType = ImpactType.ACTION)
	public String testFileExportBackgroundCheck(@MBeanParameter(name = "domainId") long domainId, @MBeanParameter(name = "fileExportQueueId") long fileExportQueueId) {
	    // Runs the check with a deadline one minute from now and returns its test text for the
	    // queue entry; the manager is created if absent.
	    FileTransferManager manager = getFileTransferManager(domainId);
	    return new FileExportBackgroundCheck(manager, manager.getExecutorService(), System.currentTimeMillis() + 60000L, -1).test(fileExportQueueId);
	}
	
    @MBeanOperation(description = "test background check 1", impactType = ImpactType.ACTION)
    public void testFileExportBackgroundCheck1(@MBeanParameter(name = "domainId") long domainId) {
        // Submitted to the manager's executor with a deadline one minute ahead; the method returns
        // without waiting.
        FileTransferManager manager = getFileTransferManager(domainId);
        manager.getExecutorService().submit(new FileExportBackgroundCheck1(manager, manager.getExecutorService(), System.currentTimeMillis() + 60000L));
    }

}
