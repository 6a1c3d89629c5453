/*
 * Serves media files kept on NAS volumes as a managed service: it picks or creates NAS paths for
 * call recordings, echo files, prompts and greetings, hands out block-transfer handles for reading
 * them, and prepares local target files for scheduled report uploads. Recording-path creation runs
 * through NASFileSystemRequest, which submits the filesystem work to a shared bounded thread pool
 * and waits a fixed time for the result. Read requests converge on getMediaFile, which serves the
 * local file or, in read mode with remote checking on, a proxy obtained from a remote file storage
 * connection. The pool is built only when the audio root system property is present at startup,
 * and every pooled method depends on it.
 */
package com.syratec.inf.media;

import com.syratec.cc.interfaces.RecordingValue;
import com.syratec.cc.interfaces.SafeUploadFile;
import com.syratec.concurrent.F9ThreadFactoryFactory;
import com.syratec.datamodel.CustomerInfo;
import com.syratec.datamodel.RecordingTable;
import com.syratec.datamodel.Transaction;
import com.syratec.datamodel.TransactionUtils;
import com.syratec.db.DatabaseException;
import com.syratec.filerepl.ReplicableFileType;
import com.syratec.filerepl.ReplicationQueueItem;
import com.syratec.filerepl.jmx.FileReplicationService;
import com.syratec.inf.MediaFileUtils;
import com.syratec.inf.ejb.LocalHomes;
import com.syratec.inf.fileTransfer.database.requestQueue.FileRequestUtil;
import com.syratec.inf.fileTransfer.database.requestQueue.FileRequestValue;
import com.syratec.inf.fileTransfer.util.FileNameFormat;
import com.syratec.inf.fileTransfer.util.FilenameConverter;
import com.syratec.inf.interfaces.DataCenterLocal;
import com.syratec.inf.interfaces.DomainLocal;
import com.syratec.inf.interfaces.EJBUtils;
import com.syratec.inf.interfaces.FlagsUtil;
import com.syratec.inf.interfaces.NASLocal;
import com.syratec.inf.interfaces.PropUtil;
import com.syratec.inf.interfaces.RegionLocal;
import com.syratec.inf.interfaces.RemoteBlockFile;
import com.syratec.inf.interfaces.UploadFile;
import com.syratec.inf.interfaces.UploadFileParams;
import com.syratec.inf.report.ScheduleReportToFTP;
import com.syratec.jmx.dynamic.annotations.MBean;
import com.syratec.jmx.dynamic.annotations.MBeanOperation;
import com.syratec.jmx.dynamic.annotations.MBeanParameter;
import com.syratec.service.annotations.VccService;
import com.syratec.storage.FileStorageClient;
import com.syratec.storage.NasType;
import com.syratec.storage.interfaces.FileStorage;
import com.syratec.upload.TransferCallback;
import com.syratec.util.FileUtils;
import com.syratec.util.GUIDGenerator;
import com.syratec.util.NASFile;
import com.syratec.util.NASFileUtilImpl;
import com.syratec.util.WavFileOps;
import com.syratec.util.interfaces.NASAccessException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URLEncoder;
import java.rmi.RemoteException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.ejb.FinderException;
import javax.inject.Inject;
import javax.sound.sampled.UnsupportedAudioFileException;

import org.jboss.logging.Logger;

@VccService(
		name = MediaFileService.SERVICE_NAME,
		roles = {"media"},
		dependsOn = {"EJB", "Persistence"}
)
@MBean(
		objectName = MediaFileService.OBJECT_NAME,
		description="Provides an access to files on TS host"
)
public class MediaFileService implements MediaFileServiceMBean {

	// Reported verbatim by serviceStatistic as the version string.
	private static final String RCSID = "$Id$";

	public static final String SERVICE_NAME = "MediaFile";
	public static final String OBJECT_NAME = "five9.inf:service=MediaFile";

	// executor settings for NasRequestsExecutor
	public static final int MAX_NAS_REQUESTS_NUMBER = 128;
	// Bounded queue capacity: the 16 core threads take the first jobs, the next 512 wait here, and
	// only when this queue is full does the pool grow toward 128 threads.
	public static final int MAX_NAS_REQUESTS_QUEUED = 512;
	// One base time drives three waits: each request result is awaited 20 s, idle non-core threads
	// live 40 s, and shutdown waits up to 60 s.
	public static final int MAX_NAS_REQUESTS_TIMEOUT = 20; // in seconds

	// Session name used for echo recordings, both when an existing file is looked up and when a
	// new one is created.
	public static final String ECHO_CALL = "echo_call";

	@Inject
	Logger log;

	public static final String CHECK_REMOTE_NASES_PROPERTY = "com.syratec.inf.media.MediaFileService.checkRemoteNases";
	// Read once at class load and defaulting to true; when set, a missing local file may be served
	// through a remote file storage connection.
	private static boolean checkRemoteNases;
	public static final String IS_NAS_BALANCE_ENABLED_PROPERTY = "com.syratec.inf.media.MediaFileService.isNASbalanceEnabled";
	// Boolean.getBoolean is true only if the system property exists and equals "true" ignoring
	// case. It is read once at class load, so later property changes have no effect. It enables
	// the data-center-based NAS selection in the five-argument createRecordingFile.
	private static boolean isNASbalanceEnabled = Boolean
			.getBoolean(IS_NAS_BALANCE_ENABLED_PROPERTY);
	static {
		checkRemoteNases = PropUtil.getSystemPropertyBoolean(CHECK_REMOTE_NASES_PROPERTY,
				true);
	}

	/**
	 * thread pool for all requests to NAS file system
	 */
	private ThreadPoolExecutor nasRequestsExecutor;

	/**
	 * create and start the service
	 */
	@PostConstruct
	private void initializeService() {
		// Without the audio root property the executor stays null, and every NASFileSystemRequest
		// then fails in getResult with NASAccessException.
		if (System.getProperty("five9.audio.root") != null) {
			// create the executor with bounded queue
			nasRequestsExecutor = new ThreadPoolExecutor(
					16, // initial number of threads in the executor
					MAX_NAS_REQUESTS_NUMBER, // max number of threads in the executor
					MAX_NAS_REQUESTS_TIMEOUT * 2, // keep-alive time for idle threads
					TimeUnit.SECONDS, // the time unit is seconds
					// the queue of runnable jobs
					new ArrayBlockingQueue<Runnable>(MAX_NAS_REQUESTS_QUEUED),
					// the thread factory provides Thread with name based on service name
					F9ThreadFactoryFactory.newThreadFactory("MediaFileService.NasRequestExecutor")
			);
		} else {
			// Logs instead of throwing, so initialization completes with no pool.
			log.fatal("The variable five9.audio.root is undefined");
		}
	}

	/**
	 * shutdown the service and destroy the MBean
	 */
	@PreDestroy
	private void destroyMBean() {
		// Null when initialization skipped the pool.
		if (nasRequestsExecutor != null) {
			try {
				nasRequestsExecutor.shutdown();
				// shutdown lets queued and running NAS jobs finish. The 60 s wait bounds the
				// teardown time, and an interrupt or any other failure is only logged.
				nasRequestsExecutor.awaitTermination(MAX_NAS_REQUESTS_TIMEOUT * 3, TimeUnit.SECONDS);
			} catch (Exception e) {
				log.error(e);
			}
		}
	}

	// Returns and logs a fixed text holding the RCSID value; it reports no runtime counters.
	@Override
	@MBeanOperation(description="generate service statistic")
	public String serviceStatistic() {
		StringBuffer buf = new StringBuffer();
		buf.append("MediaFile diagnostic:\n");
		buf.append("{ version="+RCSID+"}\n");
		log.info(buf.toString());
		return buf.toString();
	}

    // Looks up the domain entity and returns its flag bits, and lookup failures propagate as
    // FinderException. Being protected, it can be overridden; createEchoFile reads the flags only
    // through it.
    protected long getDomainFlags(Long domainId) throws FinderException {
        return LocalHomes.getDomainHome(false).findById(domainId).getFlags();
    }
    
	// When the domain has flag bit 52 set, the echo file is resolved with
	// MediaFileUtils.getRecordingFile directly on the caller thread, with no agent. Otherwise, or
	// if the domain lookup fails, a new file is created through the pooled
	// createRecordingFile(Long, Long, String) with the echo session name.
	@Override
	@MBeanOperation(description="Create filename for recording")
    public NASFile createEchoFile(final Long domainId, final Long nasId) throws NASAccessException
    {
    	try {
    		// A FinderException is logged and falls through to the creation path rather than
    		// propagating.
    		if (FlagsUtil.isSet(getDomainFlags(domainId), 52)) {
		        return MediaFileUtils.getRecordingFile(domainId, nasId, null, ECHO_CALL);
	        }
    	} catch(javax.ejb.FinderException fe) {
    		log.error("FinderException in getRecordingFile(" + domainId + ", " + nasId + ")",fe);
    	}
    	return createRecordingFile(domainId, nasId, ECHO_CALL);
    }
	
    // Does nothing when either argument is null, and a successful local delete ends the call. If
    // the delete fails and a replication service was passed, a replication item is queued with
    // operation type 2, the file's NAS as source, target NAS 0, its relative path, the current
    // time and the echo-file type. With no service the failure is only silent.
    @Override
    @MBeanOperation(description="Clear echocall file")
	public void clearEchoFile(Long domainId,
			NASFile nasFile,FileReplicationService fileReplicationService)
	{
		if (nasFile != null && domainId!= null) {
			if (nasFile.delete()) {
				log.debug("clearEchoFile(" + domainId + ", " + nasFile + ") delete true");
		        return;
			} else if (fileReplicationService != null) {
				fileReplicationService.addRequestItem(new ReplicationQueueItem().setOpType(2)
						.setDomainId(domainId)
						.setFromNas(nasFile.getNasId())
						.setToNas(0L)
						.setPath(nasFile.getRelativePath())
						.setTime(System.currentTimeMillis())
						.setType(ReplicableFileType.ECHO_FILE.ordinal()));
			}
		}
	}

    // A numeric session id becomes the file's session name by string concatenation; for example
    // 4711 becomes "4711". The agentId is passed as -1 and the request body ignores it. Runs in
    // the NAS pool and fails with NASAccessException after 20 s or on any error.
    @MBeanOperation(description="Create filename for recording")
    public NASFile createRecordingFile(Long domainId, Long nasID, long callSessionId) throws NASAccessException {
    	if(log.isDebugEnabled()) {
    		log.debug("Attempting createFilenameForRecording");
    	}
    	
    	// The anonymous subclass reads its inputs from the fields set by the constructor, because
    	// request() runs later on a pool thread.
    	return new NASFileSystemRequest(domainId, nasID, -1L, callSessionId, null) {
    		@Override
    		NASFile request() {
    			return MediaFileUtils.createRecordingFile(
    					this.domainId,
    					this.nasId,
    					"" + this.sessionId
    			);
    		}
    	}.getResult();

    }

	// Same pooled path as the numeric overload, but the session name is used as given;
	// createEchoFile relies on this overload.
	@Override
    @MBeanOperation(description="Create filename for recording")
    public NASFile createRecordingFile(Long domainId, Long nasID, String callSessionName) throws NASAccessException {
    	if(log.isDebugEnabled()) {
    		log.debug("Attempting createFilenameForRecording");
    	}

		return new NASFileSystemRequest(domainId, nasID, -1L, -1L, callSessionName) {
			@Override
			NASFile request() {
				return MediaFileUtils.createRecordingFile(
						this.domainId,
						this.nasId,
						this.sessionName
				);
			}
		}.getResult();

    }

	// Adds the agent id to the file creation; the passed nasID is used with no further NAS
	// selection.
	@Override
	@MBeanOperation(description="Create filename for recording")
    public NASFile createRecordingFile(Long domainId, Long nasID, Long agentId, String callSessionName) throws NASAccessException {
		if(log.isDebugEnabled()) {
    		log.debug("Attempting createRecordingFile(domainId=" + domainId 
    				+ ", nasID=" + nasID + ", agentId=" + agentId + ", callSessionName=" + callSessionName + ")");
    	}

		return new NASFileSystemRequest(domainId, nasID, agentId, -1L, callSessionName) {
			@Override
			NASFile request() {
				return MediaFileUtils.createRecordingFile(
						this.domainId,
						this.nasId,
						this.agentId,
						sessionName
				);
			}
		}.getResult();
    }

	// Chooses a NAS before touching the file, falling back to nasID. With a positive regionId it
	// returns an existing recording file on the first NAS of that region. Otherwise, with NAS
	// balancing on, it creates the file on the first NAS in the current data center whose
	// directory exists or can be prepared. In every other case it creates the file on nasID
	// directly. All of this runs on a pool thread under the 20 s limit.
	@Override
	@MBeanOperation(description="Create filename for recording")
    public NASFile createRecordingFile(Long domainId, Long nasID, Long agentId, String callSessionName, Long regionId) throws NASAccessException {
		if(log.isDebugEnabled()) {
    		log.debug("Attempting createRecordingFile(domainId=" + domainId 
    				+ ", nasID=" + nasID + ", agentId=" + agentId + ", callSessionName=" + callSessionName 
    				+ ", regionId=" + regionId
    				+ ") isNASbalanceEnabled=" + isNASbalanceEnabled
    				);
    	}

		// regionId is captured by the anonymous class, so it must stay effectively final.
		NASFileSystemRequest req = new NASFileSystemRequest(domainId, nasID, agentId, -1L, callSessionName) {
			@Override
			NASFile request() {
				NASFile f = null;
				// Joins or starts a transaction for the entity lookups below; the finally block
				// ends it even on the early returns.
				Transaction t = TransactionUtils.beginJoinableTransaction();
				try {
					// Region search order: the domain's primary recordings NAS, the backup data
					// center recordings NAS, domain NASes with flag bit 16, this host's NASes with
					// bit 16, then every region NAS with bit 16 and FTP type. The first region
					// match wins; for example, if regionId is 3 and the primary NAS is in region
					// 3, the later lists are never read. These branches call getRecordingFile, not
					// createRecordingFile.
					if (regionId != null && regionId > 0L) {
						DomainLocal dl = LocalHomes.getDomainHome(false).findById(domainId);
						NASLocal pdcRecordingsNasLocal = dl.getRecordingsNas();
						if (pdcRecordingsNasLocal != null) {
							RegionLocal rl = pdcRecordingsNasLocal.getRegion();
							if (rl != null && regionId.equals(rl.getId())) {
								log.debug("createRecordingFile() pdcRecordingsNasLocal nasId=" + pdcRecordingsNasLocal.getId());
								return MediaFileUtils.getRecordingFile(domainId, pdcRecordingsNasLocal.getId(), agentId, sessionName);
							}
						}
						// Checked only when the primary NAS is missing or lies outside the
						// requested region.
						NASLocal bkpRecordingsNasLocal = dl.getBackupDataCenterRecordingsNas();
						if (bkpRecordingsNasLocal != null) {
							RegionLocal rl = bkpRecordingsNasLocal.getRegion();
							if (rl != null && regionId.equals(rl.getId())) {
								log.debug("createRecordingFile() bkpRecordingsNasLocal nasId=" + bkpRecordingsNasLocal.getId());
								return MediaFileUtils.getRecordingFile(domainId, bkpRecordingsNasLocal.getId(), agentId, sessionName);
							}
						}
						// The collection is raw, so entries are filtered with instanceof before
						// the cast.
						for (Object o : dl.getNases()) {
							if (o instanceof NASLocal) {
								NASLocal nas = (NASLocal) o;
								if (FlagsUtil.isSet(nas.getFlags(), 16)) {
									RegionLocal rl = nas.getRegion();
									if (rl != null && regionId.equals(rl.getId())) {
										log.debug("createRecordingFile() nas_domain nasId=" + nas.getId());
										return MediaFileUtils.getRecordingFile(domainId, nas.getId(), agentId, sessionName);
									}
								}
							}
						}
						// Searches the NASes attached to the host running this code.
						for (Object o : EJBUtils.getThisHost(false).getNases()) {
							if (o instanceof NASLocal) {
								NASLocal nas = (NASLocal) o; 
								if (FlagsUtil.isSet(nas.getFlags(), 16)) {
									RegionLocal rl = nas.getRegion();
									if (rl != null && regionId.equals(rl.getId())) {
										log.debug("createRecordingFile() nas_host nasId=" + nas.getId());
										return MediaFileUtils.getRecordingFile(domainId, nas.getId(), agentId, sessionName);
									}
								}
							}
						}
						// The last region lookup. Unlike the earlier lists, it also demands the
						// FTP NAS type, and the region test is repeated on each NAS found.
						for (Object o : LocalHomes.getNASHome(false).findByRegionId(regionId)) {
							if (o instanceof NASLocal) {
								NASLocal nas = (NASLocal) o;
								if (FlagsUtil.isSet(nas.getFlags(), 16)
								 && nas.getNasType() == NasType.FTP.getId()
								) {
									RegionLocal rl = nas.getRegion();
									if (rl != null && regionId.equals(rl.getId())) {
										log.debug("createRecordingFile() findByRegionId nasId=" + nas.getId());
										return MediaFileUtils.getRecordingFile(domainId, nas.getId(), agentId, sessionName);
									}
								}
							}
						}
					} else if (isNASbalanceEnabled) {
						// Balancing follows the same order as the region branch but compares each
						// NAS's data center with the current one. Each candidate gets a new file
						// created rather than looked up.
						DomainLocal dl = LocalHomes.getDomainHome(false).findById(domainId);
						FileStorage fileStorage = null;
						// The current data center id; every candidate is compared against it with
						// equals.
						Long datacenterId = EJBUtils.getCurrentDataCenterId();
						log.debug("createRecordingFile() datacenterId=" + datacenterId);
						NASLocal pdcRecordingsNasLocal = dl.getRecordingsNas();
						if (pdcRecordingsNasLocal != null) {
							DataCenterLocal dcl = pdcRecordingsNasLocal.getDataCenter();
							if (dcl != null && datacenterId.equals(dcl.getId())) {
								log.debug("createRecordingFile() pdcRecordingsNasLocal nasId=" + pdcRecordingsNasLocal.getId());
								f = MediaFileUtils.createRecordingFile(domainId, pdcRecordingsNasLocal.getId(), agentId, sessionName);
								// A candidate is accepted at once when its target directory
								// already exists. Otherwise the file storage service is asked to
								// check the NAS path with the create flag set. Only a true answer
								// accepts the candidate; otherwise f is replaced by the next one.
								if (f.getFile().getParentFile().exists()) {
									return f;
								} else {
									log.debug("createRecordingFile() " + f.getFile().getParentFile().toString() + " is not exists, trying to create");
									// Connected lazily, at most once per request, and reused for
									// later candidates; a null connection simply rejects the
									// candidate.
									if (fileStorage == null) {
										fileStorage = FileStorageClient.connect(domainId);
									}
									if (fileStorage != null
											&& fileStorage.checkNas(this.domainId, f.nasId, f.relativePath, true)
									) {
										return f;
									}
								}
							}
						}
						// Reached when the primary recordings NAS is absent, lies in another data
						// center, or its directory could not be prepared.
						NASLocal bkpRecordingsNasLocal = dl.getBackupDataCenterRecordingsNas();
						if (bkpRecordingsNasLocal != null) {
							DataCenterLocal dcl = bkpRecordingsNasLocal.getDataCenter();
							if (dcl != null && datacenterId.equals(dcl.getId())) {
								log.debug("createRecordingFile() bkpRecordingsNasLocal nasId=" + bkpRecordingsNasLocal.getId());
								f = MediaFileUtils.createRecordingFile(domainId, bkpRecordingsNasLocal.getId(), agentId, sessionName);
								if (f.getFile().getParentFile().exists()) {
									return f;
								} else {
									log.debug("createRecordingFile() " + f.getFile().getParentFile().toString() + " is not exists, trying to create");
									if (fileStorage == null) {
										fileStorage = FileStorageClient.connect(domainId);
									}
									if (fileStorage != null
											&& fileStorage.checkNas(this.domainId, f.nasId, f.relativePath, true)
									) {
										return f;
									}
								}
							}
						}
						// Domain NASes need flag bit 16 as well as the matching data center.
						for (Object o : dl.getNases()) {
							if (o instanceof NASLocal) {
								NASLocal nas = (NASLocal) o;
								if (FlagsUtil.isSet(nas.getFlags(), 16)) {
									DataCenterLocal dcl = nas.getDataCenter();
									if (dcl != null && datacenterId.equals(dcl.getId())) {
										log.debug("createRecordingFile() nas_domain nasId=" + nas.getId());
										f = MediaFileUtils.createRecordingFile(domainId, nas.getId(), agentId, sessionName);
										if (f.getFile().getParentFile().exists()) {
											return f;
										} else {
											log.debug("createRecordingFile() " + f.getFile().getParentFile().toString() + " is not exists, trying to create");
											if (fileStorage == null) {
												fileStorage = FileStorageClient.connect(domainId);
											}
											if (fileStorage != null
											 && fileStorage.checkNas(this.domainId, f.nasId, f.relativePath, true)
											) {
												return f;
											}
										}
									}
								}
							}
						}
						for (Object o : EJBUtils.getThisHost(false).getNases()) {
							if (o instanceof NASLocal) {
								NASLocal nas = (NASLocal) o;
								if (FlagsUtil.isSet(nas.getFlags(), 16)) {
									DataCenterLocal dcl = nas.getDataCenter();
									if (dcl != null && datacenterId.equals(dcl.getId())) {
										log.debug("createRecordingFile() nas_host nasId=" + nas.getId());
										f = MediaFileUtils.createRecordingFile(domainId, nas.getId(), agentId, sessionName);
										if (f.getFile().getParentFile().exists()) {
											return f;
										} else {
											log.debug("createRecordingFile() " + f.getFile().getParentFile().toString() + " is not exists, trying to create");
											if (fileStorage == null) {
												fileStorage = FileStorageClient.connect(domainId);
											}
											if (fileStorage != null
											 && fileStorage.checkNas(this.domainId, f.nasId, f.relativePath, true)
											) {
												return f;
											}
										}
									}
								}
							}
						}
						// The final candidates are every NAS of the current data center with flag
						// bit 16, with no NAS type restriction here.
						for (Object o : LocalHomes.getNASHome(false).findByDataCenterId(datacenterId)) {
							if (o instanceof NASLocal) {
								NASLocal nas = (NASLocal) o;
								if (FlagsUtil.isSet(nas.getFlags(), 16)) {
									DataCenterLocal dcl = nas.getDataCenter();
									if (dcl != null && datacenterId.equals(dcl.getId())) {
										log.debug("createRecordingFile() findByDataCenterId nasId=" + nas.getId());
										f = MediaFileUtils.createRecordingFile(domainId, nas.getId(), agentId, sessionName);
										if (f.getFile().getParentFile().exists()) {
											return f;
										} else {
											log.debug("createRecordingFile() " + f.getFile().getParentFile().toString() + " is not exists, trying to create");
											if (fileStorage == null) {
												fileStorage = FileStorageClient.connect(domainId);
											}
											if (fileStorage != null
													&& fileStorage.checkNas(this.domainId, f.nasId, f.relativePath, true)
											) {
												return f;
											}
										}
									}
								}
							}
						}
					}
				} catch (Exception e) {
					// Any failure during selection is logged and not rethrown, so the request
					// falls back to the default NAS below.
					log.error("Exception in createRecordingFile(domainId=" + domainId 
							+ ", nasID=" + nasID + ", agentId=" + agentId + ", callSessionName=" + callSessionName 
							+ ", regionId=" + regionId
							+ ")", e);
				} finally {
					// Ends the transaction on every path, including the returns inside the try.
					t.end();
				}
				// Reached when no candidate matched, when regionId was not positive and balancing
				// was off, or when selection threw. This creation runs after the transaction has
				// ended.
				log.debug("createRecordingFile() using default nasId = " + nasID);
				return MediaFileUtils.createRecordingFile(domainId, nasID, agentId, sessionName);
			}
		};
		return req.getResult();
    }

	// A plain rename; a false result is logged and returned rather than thrown.
	@MBeanOperation(description = "Moves a file on the file system", impactType = MBeanOperation.ImpactType.ACTION)
	public boolean moveFile(String from, String to) {
		boolean result = new File(from).renameTo(new File(to));
		if (!result) {
			log.error("Failed to rename file: from=" + from + ", to=" + to);
		}
		return result;
	}

	// Resolves a recording row through the partition's customer recording table. A row with a
	// primary NAS is served from that NAS file path. Otherwise each local NAS in the current data
	// center is tried in turn, then a remote file storage proxy if remote checking is on. When
	// nothing is found it throws DatabaseException, and lookup failures are turned into
	// DatabaseException too.
	@Override
	@MBeanOperation(description="Get file for recording by ID")
	public RemoteBlockFile getRecordingFile(final Long recId,final long  partitionID, final String socketType) throws FileNotFoundException, RemoteException, DatabaseException
	{
		if(log.isDebugEnabled()) {
			log.debug("getRecordingFile(recId=" + recId + ", partitionID=" + partitionID + ", socketType=" + socketType + " ) entering, checkRemoteNases=" + checkRemoteNases);
		}
		RecordingTable recordingTable;
		CustomerInfo custInfo;
		Long currentDatacenterId;
		RecordingValue recVal;
		try {
			custInfo =  LocalHomes.getPartitionHome(false).findByPrimaryKey(partitionID).getCustomerInfo();
			recordingTable = custInfo.getRecordingTable();
			currentDatacenterId = recordingTable.getCurrentDataCenterId();
			recVal = recordingTable.findById(recId);
		} catch (Exception ex)  {
			log.error("getRecordingFile(recId=" + recId + ", partitionID=" + partitionID + ", socketType=" + socketType + " ) Exception to obtain recording information from DB ", ex);
			throw new DatabaseException("Couldn't find file by recording id" + recId);
		}
		// The primary-NAS branch lies outside the try, so its FileNotFoundException or
		// RemoteException reaches the caller unwrapped.
		if (recVal.getPrimaryNasFk() != null) {
			return getRecordingFile(recVal.getNasFile().toString(), partitionID, socketType);
		} else {
			try {
					// The first NAS holding an existing copy wins. A FileNotFoundException for one
					// NAS is logged and the loop moves on; other exceptions reach the outer catch
					// and become DatabaseException.
					for(Long localNASFK: recordingTable.findLocalNASes(recId,currentDatacenterId)) {
						try {
							NASFile nasFile = new NASFile(localNASFK, recVal.getFilename());
							if(log.isDebugEnabled()) {
								log.debug("getRecordingFile(recId=" + recId + ", partitionID=" + partitionID + ", socketType=" + socketType + " ) nasFile = " + nasFile);
							}
							// An existing file goes through the path-based overload and therefore
							// through getMediaFile in mode 0.
							if (nasFile.exists())
								return getRecordingFile(nasFile.toString(), partitionID, socketType);
						} catch (FileNotFoundException e) {
							log.warn("getRecordingFile(recId=" + recId + ", partitionID=" + partitionID + ", socketType=" + socketType + " ) FileNotFoundException localNasFk=" + localNASFK + ", filename=" + recVal.getFilename(), e);
						}
					}
					// A null connection skips the remote read and ends in the DatabaseException
					// below.
					if (checkRemoteNases) {
						if(log.isDebugEnabled()) {
							log.debug("getRecordingFile(recId=" + recId + ", partitionID=" + partitionID + ", socketType=" + socketType + " ) going to check FilesExchangeService via rmi");
						}
						FileStorage fileStorage = FileStorageClient.connect(custInfo.getDomainId());
						if (fileStorage != null) {
							return new RemoteBlockFileProxy(
									fileStorage.getRecording(
											custInfo.getDomainId(),
											recId,
											socketType
									),
									socketType
							);
						}
					}
			} catch (Exception ex) {
				log.error("getRecordingFile(recId=" + recId + ", partitionID=" + partitionID + ", socketType=" + socketType + " ) Exception to obtain recording NAS information from DB ", ex);
				throw new DatabaseException("Couldn't find file storage by recording id " + recId);
			}
		}
		// Reached when no local copy exists and the remote lookup is disabled or has no
		// connection.
		throw new DatabaseException("Neither local nor remote files found for recording id" + recId);
	}

	// Splits an absolute path into its NAS index and relative path, then opens it in mode 0, the
	// only mode for which getMediaFile may fall back to remote storage.
	@MBeanOperation(description="Get file for recording")
	public RemoteBlockFile getRecordingFile(String filename,long partitionID,String socketType) throws FileNotFoundException,RemoteException{
		File file = new File(filename);
		return getMediaFile( new NASFile(FileUtils.getNasFileUtil().getNASIndex(file),FileUtils.getNasFileUtil().getRelativePath(file))
				, (byte) 0,partitionID,socketType);
	}

	@Override
	@MBeanOperation(description="Create file name for prompt")
	public String createPromptPath(UploadFileParams params) throws java.rmi.RemoteException{
		return MediaFileUtils.createPromptFile(params).toString();
	}

	@Override
	@MBeanOperation(description="Create file name for prompt")
	public NASFile createPromptFile(UploadFileParams params) throws java.rmi.RemoteException{
		return MediaFileUtils.createPromptFile(params);
	}

	// Opens a prompt by NAS id and relative name in mode 2, so a missing local file is never
	// looked up remotely.
	@MBeanOperation(description="Get a file for the prompt")
	public RemoteBlockFile getPromptFile(String filename,long partitionID,String socketType, Long nasId) throws FileNotFoundException,RemoteException{
		return getMediaFile(new NASFile(nasId, filename), (byte) 2,partitionID,socketType);
	}

	@Override
	@MBeanOperation(description="Get a remote file interface for given partition with given access")
	public RemoteBlockFile getFile(NASFile file, byte mode, long partitionID, String socketType) throws FileNotFoundException,RemoteException{
		return getMediaFile(file,mode,partitionID,socketType);
	}

    // File.length returns 0 for a missing file, so despite the declared exception a wrong name
    // yields size 0.
    @Override
    @MBeanOperation(description="Return the file length for given file")
    public long getFileSize(String filename) throws FileNotFoundException {
        return new File(filename).length();
    }

    // Returns the result of WavFileOps.fixChunks and logs a warning when it is true. IO and format
    // errors are logged and rethrown unchanged.
    @Override
	@MBeanOperation(description="Fix a WAV file if need")
	public boolean fixIfNeed(String filename) throws IOException, UnsupportedAudioFileException {
		boolean result;
		try {
			result = WavFileOps.fixChunks(new File(filename));
		} catch (IOException e) {
			log.error("file " + filename + " doesn't exist or some IO-error occurs", e);
			throw e;
		} catch (UnsupportedAudioFileException e) {
			log.error("file " + filename + " has wrong format", e);
			throw e;
		}
		if (result) {
			log.warn("WAV: FIX chunks for file " + filename);
		}
		return result;
	}

    // The return value reflects only the main file. The companion ".orig" file is deleted first
    // and its outcome ignored, and a missing main file gives false.
    @Override
	@MBeanOperation(description="Remove a file")
	public boolean removeFile(String filename,String cause) throws FileNotFoundException,RemoteException{
        log.info("removeFile: file='" + filename + "', cause='" + cause + "'");
        new File(filename + ".orig").delete();
        File file = new File(filename);
        return file.delete();
	}

    // Copies an existing greeting into a new path created with the GUID generator and returns the
    // destination's path relative to its NAS. The source is resolved on params.nasId. IOExceptions
    // pass through unchanged, while any other Throwable, including errors, is wrapped in an
    // IOException carrying its message.
    @Override
	@MBeanOperation(description="Copy greeting")
	public String copyGreeting(@MBeanParameter(
			name = "srcGreeting",
			description = "Source greeting path")
			String srcGreeting, 
			@MBeanParameter(
					name = "params",
					description = "Parameters")
					UploadFileParams params,
					@MBeanParameter(
							name = "signature",
							description = "signature of upload (i.e. type of entity: 'campaign', 'skill', 'user' and so on)")
							String signature) throws IOException{
        log.info("copyGreeting: srcGreeting='" + srcGreeting + "', params='" + params + "', signature='" + signature + "'");
        try {
            NASFile nasFile = MediaFileUtils.createGreetingPath(params, signature, GUIDGenerator.getSingleton());
            
            File srcFile = FileUtils.getNasFileUtil().getFullPath(params.nasId, srcGreeting);
            File dstFile = nasFile.getFile();
            log.debug("copyGreeting: srcFile = '" + srcFile + "', dstFile = '" + dstFile + "'");

            FileUtils.copyFile(srcFile, dstFile);
            return FileUtils.getNasFileUtil().getRelativePath(dstFile);
        } 
        catch(Throwable e) {
            log.error("Error while setting new greeting for " + signature, e);
            if( e instanceof IOException )
                throw (IOException)e;
            else
                throw new IOException("Error while uploading greeting [" + e.getMessage() + "]", e);
        }
	}
	
	// Builds the user's greeting path and returns it only if the file exists, otherwise null; it
	// never creates the file.
	@Override
	@MBeanOperation(
			description="Get existing file for user greeting",
			impactType = MBeanOperation.ImpactType.ACTION
			)
	public NASFile getUserGreetingNASFile(
			@MBeanParameter(
					name = "params",
					description = "Parameters for file transfer")
					UploadFileParams params,
					@MBeanParameter(
							name = "userId",
							description = "user identifier")
	Long userId
	)
	{
		NASFile result = MediaFileUtils.createUserGreetingFile(params, userId);
		if( ( result != null ) && !result.exists() )
			result = null;
		if( log.isDebugEnabled() )
			log.debug("getUserGreetingNASFile for user " + userId + " returns " + result);
		return result;
		
	}
	

	// Deletes the user's greeting. A missing greeting gives FileNotFoundException, and a false
	// delete or a file still present afterwards gives a bare IOException.
	@Override
	@MBeanOperation(
			description="Reset greeting for specified user",
			impactType = MBeanOperation.ImpactType.ACTION
			)
	public void resetUserGreeting(
			@MBeanParameter(
					name = "params",
					description = "parameters to access the file")
					UploadFileParams params,
					@MBeanParameter(
							name = "userId",
							description = "user identifier")
	Long userId) throws java.io.IOException {
		if( log.isDebugEnabled() )
			log.debug("Attempting resetUserGreeting - userId=" + userId);
		NASFile file = getUserGreetingNASFile(params, userId);
		// getUserGreetingNASFile already returns null for a missing file, so the exists test here
		// repeats that check.
		if(null==file || !file.exists())
			throw new java.io.FileNotFoundException();

		// A false result from removeFile and a file that still exists afterwards both count as
		// failure.
		if(!removeFile(file.toString(), "called resetUserGreeting()") || file.exists()) {
			log.info("Failed to delete user greeting - userId="+userId+", file="+file);
			throw new java.io.IOException();
		}
	}

	// Returns a download handle in mode 2 for an existing user greeting, so there is no remote
	// fallback. A missing file throws FileNotFoundException naming the user id.
	@Override
	@MBeanOperation( 
			description="Get greeting file for user. The function is designed "+
					"for downloading the file to the user application. "+
					"Returning value is an interface for file transferring(downloading in this case)",
					impactType = MBeanOperation.ImpactType.ACTION
			)
	public RemoteBlockFile getUserGreetingFile(
			@MBeanParameter(
					name = "params",
					description = "Parameters for file transfer")
					UploadFileParams params,
					@MBeanParameter(
							name = "userId",
							description = "user identifier")
	Long userId
	)	throws java.io.FileNotFoundException,java.rmi.RemoteException
	{
		NASFile greetingFile = MediaFileUtils.createUserGreetingFile(params, userId);
		if(null==greetingFile || !greetingFile.exists())
			throw new java.io.FileNotFoundException("Greeting file for user#"+userId+" not found");
		return getMediaFile(greetingFile, (byte) 2,params.partitionId,params.socketType);
	}

	// No existence check is made; the upload handle targets the user's greeting path whether or
	// not a file is already there.
	@Override
	@MBeanOperation( 
			description="Upload greeting for user",
			impactType = MBeanOperation.ImpactType.ACTION
	)
	public SafeUploadFile getUserGreetingUploadInterface(
			@MBeanParameter(
					name = "uploadParams",
					description = "Parameters for file transfer")
					UploadFileParams uploadParams,
					@MBeanParameter(
							name = "userId",
							description = "user identifier")
	Long userId
	)	throws java.rmi.RemoteException
	{
		if( log.isDebugEnabled() )
			log.debug("Attempting getUserGreetingUploadInterface - UserId=" + userId );

		NASFile file = MediaFileUtils.createUserGreetingFile(uploadParams, userId);
		return new SafeUploadFileImpl(uploadParams, file);
	}
		
	// Each call creates a fresh greeting path through the GUID generator and wraps it in an upload
	// handle. Failures other than FinderException are wrapped in one, using initCause because
	// FinderException takes only a message.
	@Override
	@MBeanOperation( 
			description="Upload greeting for some database entity",
			impactType = MBeanOperation.ImpactType.ACTION
			)
	public SafeUploadFile getGreetingUploadInterface(
			@MBeanParameter(
					name = "params",
					description = "Parameters for file transfer")
					UploadFileParams params, 
					@MBeanParameter(
							name = "signature",
							description = "signature of upload (i.e. type of entity: 'campaign', 'skill', 'user' and so on)")
							String signature) throws javax.ejb.FinderException
	{
		if( log.isDebugEnabled() )
			log.debug("Attempting uploadGreeting - signature=" + signature );
        try {
            NASFile file = MediaFileUtils.createGreetingPath(params, signature, GUIDGenerator.getSingleton());
            if(log.isDebugEnabled()) {
                log.debug("uploadGreeting: filename = " + file);
            }
            
            return new SafeUploadFileImpl(params, file);
        } 
        catch(Throwable e) {
            log.error("Error while setting new greeting for " + signature, e);
            if( e instanceof javax.ejb.FinderException )
                throw (javax.ejb.FinderException)e;
            else {
                javax.ejb.FinderException ex = new javax.ejb.FinderException("Error while uploading greeting [" + e.getMessage() + "]");
                ex.initCause(e);
                throw ex;
            }
        }
	}


	// The opener behind every read handle here. It resolves the NAS file to a local path. Only
	// when that path is missing, remote checking is on and mode is 0 does it look up the
	// partition's domain and ask remote file storage for the same relative path. A null connection
	// or any error there falls back to a local handle, which is created even for a missing file,
	// leaving the outcome to RemoteBlockFileImpl.create.
	private RemoteBlockFile getMediaFile(NASFile file, byte mode, long partitionID, String socketType) throws FileNotFoundException,RemoteException
	{
		if(log.isDebugEnabled()) {
			log.debug("getMediaFile: get remote handler (mode="+mode+") for file NAS:"+file.nasId+";File:"+file.relativePath);
		}

		File realFile = FileUtils.getNasFileUtil().getFullPath(file);
		if(!realFile.exists() && checkRemoteNases && mode == 0) {
			try {
				log.debug("getMediaFile(file=" + file
						+ ", mode="+ mode + ", partitionID=" + partitionID
						+ ", socketType=" + socketType
						+ ") Local file " + realFile
						+ " is not exists, going to try FilesExchangeService via RMI"
							  );

		        final CustomerInfo custInfo = LocalHomes.getPartitionHome(false).findByPrimaryKey(partitionID).getCustomerInfo();
		        Long domainId = custInfo.getDomainId();
				FileStorage fileStorage = FileStorageClient.connect(domainId);
				if (fileStorage != null) {
					return new RemoteBlockFileProxy(
						fileStorage.getFile(
								domainId,
								file.relativePath,
								socketType
						),
						socketType
					);
				}
			} catch (Exception e) {
				log.error("getMediaFile(file=" + file
						+ ", mode="+ mode + ", partitionID=" + partitionID
						+ ", socketType=" + socketType
						+ ") error while checking remote file"
							  , e);
				// fall back to the local file
			}
		}
		// Reached for local hits, for non-zero modes and after a failed remote attempt.
		RemoteBlockFile mf = RemoteBlockFileImpl.create(realFile,mode,partitionID,socketType);
		if(log.isDebugEnabled()) {
			log.debug("got " + mf);
		}
		return mf;
	}

	// Chooses the backup data center's prompts NAS when this host is the HA backup for the domain,
	// otherwise the domain's own prompts NAS. Any failure, including a missing domain, becomes a
	// DatabaseException naming the domain id.
	public static Long getDomainPromptNas(Long domainId) throws DatabaseException
	{
		try {
			DomainLocal dl = LocalHomes.getDomainHome(false).findById(domainId);
			if(dl == null) {
				throw new Exception("domainLocal=null");
			}
			NASLocal nasL = null;
			if (LocalHomes.getHAStatusHome().create().isHostBackupForDomain(dl, EJBUtils.getThisDomainHost(false))) {
				nasL = dl.getBackupDataCenterPromptsNas();
			} else {
				nasL = dl.getPromptsNas();
			}
			// When no prompts NAS is configured for the chosen side, NASFile.defaultNas is used.
			if(nasL==null)  return NASFile.defaultNas;
			return nasL.getId();
		} catch(Exception e) {
			throw new DatabaseException("failed to find a domain prompt NAS for the domain (domain id=" + domainId + ")", e);
		}
	}

	// Same as the three-argument form, with no transfer callback.
	@Override
	@MBeanOperation(description="Get UploadFile interface to schedule report uploading to FTP")
	public UploadFile getReportUploader( CustomerInfo customerInfo, FileRequestValue frv) throws java.io.IOException, DatabaseException {
		return getReportUploader(customerInfo, frv,null);
	}

	// Prepares the local file a scheduled report is written to before it goes to FTP. The file
	// lives on the domain's prompts NAS under the reports directory, in a subdirectory named by
	// year and month that is created on demand. The chosen relative path is stored on frv before
	// the ScheduleReportToFTP uploader is built, so the request record names the file.
	@Override
	@MBeanOperation(description="Get UploadFile interface to schedule report uploading to FTP")
	public UploadFile getReportUploader( CustomerInfo customerInfo, FileRequestValue frv, TransferCallback callback) throws java.io.IOException, DatabaseException {
		// Sets up the NAS path utility if needed before any NAS path is built below.
		NASFileUtilImpl.initIfNeed();
		Long  nasId = getDomainPromptNas(customerInfo.getDomainId());
		NASFile domainReportsDir = MediaFileUtils.getDomainReportsDir(new UploadFileParams( "plain", customerInfo.getPartitionId(), customerInfo.getDomainId(), "", nasId));
		// SimpleDateFormat is not thread-safe, so a new one is made per call.
		SimpleDateFormat fmtDateReportDir = new SimpleDateFormat("yyyy-MM");
		NASFile currentReportDir = new NASFile(domainReportsDir, fmtDateReportDir.format(new Date()));
		log.info("getReportUploader(customerInfo=" + customerInfo + ", fileRequestValue=" + frv + ")");
		// If the directory is missing and mkdirs fails, the error is reported as
		// FileNotFoundException.
		if ( ! currentReportDir.exists() ) {
			if ( ! currentReportDir.mkdirs() ) {
				String message = "some of directories aren't exist and failed to created: "+currentReportDir;
				log.warn(message);
				throw new java.io.FileNotFoundException(message);
			}
			log.info("some of parent directories were created: "+currentReportDir);
		}

		// Appending the current millisecond time makes the names of repeated reports differ unless
		// they fall in the same millisecond. URL encoding turns spaces and separators into
		// escapes; for example, a translated name "a b" at time 123 becomes "a+b123".
		NASFile localFile = new NASFile(
				currentReportDir, 
				URLEncoder.encode(
						FileNameFormat.translateRemoteBasename(frv.getRemoteFilename() ) + System.currentTimeMillis()+"", 
						"UTF-8"
				)
		);
		// The relative path, not the absolute one, is stored on the request.
		frv.setLocalFile(FileUtils.getNasFileUtil().getRelativePath(localFile.getFile()));
        UploadFile result = new ScheduleReportToFTP(customerInfo, frv, new FileRequestUtil(), callback, localFile.toString());
		log.info("going to load the report to the file '" + frv.getLocalFile() + "'");
		log.debug("NASFile='" + localFile.toString() + "'");
		return result;
		
	}

	/**
	 * this class just provides access to NAS file system via thread pool (and {@link FutureTask}) 
	 */
	abstract class NASFileSystemRequest {
		
		/**
		 * Created once per instance; a FutureTask runs its callable at most once.
		 */
		final FutureTask<NASFile> task;
		final Long domainId;
		final Long nasId;
		final Long agentId;
		final Long sessionId;
		final String sessionName;
		
		/**
		 * The fields hold the inputs for request(); callers pass -1 for ids they do not use.
		 */
		NASFileSystemRequest(
				Long domainId, 
				Long nasId, 
				Long agentId, 
				Long sessionId, 
				String sessionName
		) {
			this.domainId = domainId;
			this.nasId = nasId;
			this.agentId = agentId;
			this.sessionId = sessionId;
			this.sessionName = sessionName;
			task = new FutureTask<NASFile>(
					new Callable<NASFile>(){
						public NASFile call() throws Exception {
							return request();
						}
					}
			);
		}
		
		/**
		 * Submits the task and waits up to 20 s. Rejection by a full pool (128 running plus 512
		 * queued), a null executor, a timeout, an interrupt and any exception from request() all
		 * become NASAccessException. On timeout the task is not cancelled and may still finish on
		 * its pool thread.
		 */
		NASFile getResult() throws NASAccessException {
			try {
				nasRequestsExecutor.execute(task);
				return task.get(MAX_NAS_REQUESTS_TIMEOUT, TimeUnit.SECONDS);
			} catch (Exception e) {
				throw new NASAccessException("Error accessing NAS", e);
			}
		}
		
		/**
		 * abstract function, will return an object on impementation
		 * @return NASFile
		 */
		abstract NASFile request();
	}

	// Exposes the converter singleton's toString for JMX inspection.
	@MBeanOperation(description="FilenameConverter.INSTANCE.toString()")
	public String showFilenameConverterStatus() {
		return FilenameConverter.INSTANCE.toString();
	}

}
