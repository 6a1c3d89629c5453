/*
 * Hands out a remote FileStorage interface for a domain, choosing among storage hosts loaded from
 * the database by provider and host role. The static connect finds the registered service and
 * calls connectBalanced. That method reuses the domain's cached holder while its expiry lies ahead
 * and a ping succeeds. Otherwise pickConnection rotates round-robin through replicator hosts and
 * then, for interactive callers only, FTP hosts. connect and ping run remote calls on a thread
 * pool with timeouts and blacklist a failing host for blacklistTimeout. refreshConfig, run at
 * startup and before each lookup but throttled, reconciles the host lists and rereads timeouts,
 * and two MBean operations render the state as JSON-like text.
 */
package com.syratec.storage;

import com.syratec.concurrent.F9ThreadFactoryFactory;
import com.syratec.inf.HostRole;
import com.syratec.inf.SqlUtil;
import com.syratec.inf.ejb.LocalHomes;
import com.syratec.inf.interfaces.DBCon;
import com.syratec.inf.interfaces.EJBUtils;
import com.syratec.inf.interfaces.HostLocal;
import com.syratec.inf.interfaces.PropUtil;
import com.syratec.jmx.MBeanUtils;
import com.syratec.jmx.dynamic.annotations.MBean;
import com.syratec.jmx.dynamic.annotations.MBeanOperation;
import com.syratec.jmx.dynamic.annotations.MBeanParameter;
import com.syratec.service.VccServiceUtils;
import com.syratec.service.annotations.VccService;
import com.syratec.storage.impl.FileStorageService;
import com.syratec.storage.interfaces.FileStorage;
import com.syratec.util.FlagsUtil;
import com.syratec.util.VccConfigUtils;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.ejb.FinderException;
import javax.naming.NamingException;

import org.jboss.logging.Logger;

/**
 * This service provides a single interface method to connect to FileStorageService
 * to obtain reference to a FileStorage JMX interface.
 * It balances connections on per domain basis, caches connection for some time
 * and does reconnect if current connection was lost.
 * It also makes blacklisting for non-responding hosts.
 *
 */
@VccService(name="FileStorageClient", dependsOn="EJB")
@MBean(objectName="five9.storage:service=FileStorageClient",
description="Client-side interface to access FileStorageService")
public class FileStorageClient
{
	private static Logger log = Logger.getLogger(FileStorageClient.class);
	private static final String RCSID = "$Id$";
	public static final String SERVICE_NAME="FileStorageClient";
	public static final String OBJECT_NAME="five9.storage:service=" + SERVICE_NAME;

	public static final long DEFAULT_NAS_ID = 0;

	protected final static FileStorageClient fileStorageClient = new FileStorageClient();

	public final static String IS_ENABLED_FOR_PROPERTY = "com.syratec.storage.FileStorageClient.isEnabledFor";
	public final static String IS_ENABLED_FOR_DEFAULT = "all";
	/**
	 * Cached enabled-for setting, filled lazily by getIsEnabledFor and reloaded on every
	 * successful refreshConfig; volatile so readers see the value a refreshing thread wrote.
	 */
	private volatile static String isEnabledFor = null;

	// note: these values are updated in refreshConfig which is called in initializeService
	// give up connecting to a host after this timeout
	static final String connectTimeoutProperty = "com.syratec.storage.FileStorageClient.connectTimeout";
	static final long connectTimeoutDefault = 3000; // ms
	/**
	 * Each timeout field is first read from system properties when the object is built, and reread
	 * by refreshConfig, so a changed property applies after the next refresh.
	 */
	protected long connectTimeout = PropUtil.getSystemPropertyLong(connectTimeoutProperty, connectTimeoutDefault);

	// check if host is not blacklisted after this timeout
	static final String blacklistTimeoutProperty = "com.syratec.storage.FileStorageClient.blacklistTimeout";
	static final long blacklistTimeoutDefault = 3000; // ms
	protected long blacklistTimeout = PropUtil.getSystemPropertyLong(blacklistTimeoutProperty, blacklistTimeoutDefault);

	// ping FileStorageService within this timeout
	static final String pingTimeoutProperty = "com.syratec.storage.FileStorageClient.pingTimeout";
	static final long pingTimeoutDefault = 2999; // ms
	protected long pingTimeout = PropUtil.getSystemPropertyLong(pingTimeoutProperty, pingTimeoutDefault);

	// balancer should re-balance domains between several FileStorageService after this timeout
	static final String fileStorageTTLProperty = "com.syratec.storage.FileStorageClient.fileStorageTTL";
	/**
	 * 60*60*1000 = 3,600,000 ms: how long connectBalanced keeps a domain on a replicator host
	 * before picking again.
	 */
	static final long fileStorageTTLDefault = 60*60*1000; // ms
	protected long fileStorageTTL = PropUtil.getSystemPropertyLong(fileStorageTTLProperty, fileStorageTTLDefault);

	// balancer should re-balance domains between several FileStorageService FTP hosts after this timeout
	public static final String FTP_TTL_PROPERTY = "com.syratec.storage.FileStorageClient.ftpTTL";
	/**
	 * 5*60*1000 = 300,000 ms: cache lifetime given to a domain bound to an FTP host, so such
	 * domains are re-picked, and may move back to a replicator, much sooner.
	 */
	public static final long FTP_TTL_DEFAULT = 5*60*1000; // ms
	protected volatile long ftpTTL = PropUtil.getSystemPropertyLong(FTP_TTL_PROPERTY, FTP_TTL_DEFAULT);

	// do not ping hosts faster than this timeout
	static final String pingPeriodProperty = "com.syratec.storage.FileStorageClient.pingPeriod";
	static final long pingPeriodDefault = 333; // ms
	/**
	 * When a holder's last successful ping is newer than this, ping returns the stored result
	 * without a remote call.
	 */
	protected long pingPeriod = PropUtil.getSystemPropertyLong(pingPeriodProperty, pingPeriodDefault);

	/**
	 * Created in initializeService; connect and ping submit work to it, so they need that startup
	 * step to have run first.
	 */
	ExecutorService executorService = null;
	ThreadFactory threadFactory = F9ThreadFactoryFactory.newThreadFactory(FileStorageService.class.getSimpleName());

	public static final String ftpHostsRefreshTimeoutProperty = "com.syratec.storage.FileStorageClient.ftpHostsRefreshTimeout";
	public static final long ftpHostsRefreshTimeoutDefault = 60*60*1000; // 1 hour in ms
	/**
	 * Sets the gap between non-forced refreshConfig runs: each successful run moves
	 * configRefreshTs this far ahead.
	 */
	protected long ftpHostsRefreshTimeout = PropUtil.getSystemPropertyLong(ftpHostsRefreshTimeoutProperty, ftpHostsRefreshTimeoutDefault);

	/**
	 * Resolved once by refreshConfig and then kept for later refreshes.
	 */
	private Long thisProviderId = null;
	/**
	 * Per-domain binding to a host, guarded by locking the map itself; entries are added on a
	 * domain's first miss and only their contents change later.
	 */
	private Map<Long, FileStorageCache> fileStorageByDomainId = new HashMap<Long, FileStorageCache>();
	/**
	 * Both host lists are guarded by their own monitors and updated in place, so holder objects
	 * keep their connection and blacklist state across refreshes for hosts still listed.
	 */
	private ArrayList<FileStorageHolder> fileStorageReplicatorHolders = new ArrayList<FileStorageHolder>();
	private ArrayList<FileStorageHolder> fileStorageFtpHolders = new ArrayList<FileStorageHolder>();

	// refreshConfig() timers
	protected static long configRefreshTs = 0;
	/**
	 * Static, so the throttle and the single-run guard are shared by every instance; compareAndSet
	 * on the flag lets one refresh run at a time.
	 */
	protected static AtomicBoolean isConfigRefreshRunning = new AtomicBoolean(false);

	// only for use in pickConnection()
	private int currentReplicatorHostIndex = 0;
	private int currentFtpHostIndex = 0;


	/**
	 * Binds one domain to a holder until the absolute time expireTs in ms; callers lock the cache
	 * object when reading or writing both fields together, and expireTs 0 counts as expired.
	 */
	protected static class FileStorageCache
	{
		private FileStorageHolder holder = null;
		private long expireTs = 0;

		public FileStorageCache()
		{
		}

		public void set(FileStorageHolder holder)
		{
			this.holder = holder;
		}

		public FileStorageHolder get()
		{
			return holder;
		}

		public void setExpireTs(long expireTs)
		{
			this.expireTs = expireTs;
		}

		public long getExpireTs()
		{
			return expireTs;
		}

		@Override
		public String toString()
		{
			String host = "null";
			synchronized(this) {
				if (holder != null)
					host = holder.getName();
			}
			return "{ host=" + host + ", expireTs=" + expireTs + "} ";
		}

	} 

	/**
	 * Per-host state: the lazily created interface, the blacklist deadline, the last ping and
	 * connect results, and the TTL applied when a domain is cached to it. Callers lock the holder
	 * around related reads and writes; an elapsed value of -1 means never measured.
	 */
	protected static class FileStorageHolder
	{
		private FileStorage fileStorageService = null;
		private final String name;
		private long blacklistTs = 0;
		private boolean interactive = false;
		private int pingResult = 0;
		private long pingTs = 0;
		private long pingElapsed = -1;
		private long connectTs = 0;
		private long connectElapsed = -1;
		/**
		 * Written by pickConnection: fileStorageTTL for replicator hosts, ftpTTL for FTP hosts.
		 */
		private long ttl = 0;

		public FileStorageHolder(String name)
		{
			this.name = name;
		}

		public FileStorageHolder(String name, boolean interactive)
		{
			this.name = name;
			this.interactive = interactive;
		}

		public FileStorage getInterface()
		{
			return fileStorageService;
		}

		public void setInterface(FileStorage fileStorageService)
		{
			this.fileStorageService = fileStorageService;
		}

		public String getName()
		{
			return name;
		}

		public void setBlacklistTs(long blacklistTs)
		{
			this.blacklistTs = blacklistTs;
		}

		public long getBlacklistTs()
		{
			return blacklistTs;
		}

		public boolean isInteractive()
		{
			return interactive;
		}

		public void setInteractive(boolean interactive)
		{
			this.interactive = interactive;
		}

		public void setPingResult(int pingResult)
		{
			this.pingResult = pingResult;
		}

		public int getPingResult()
		{
			return pingResult;
		}

		public void setPingTs(long pingTs)
		{
			this.pingTs = pingTs;
		}

		public long getPingTs()
		{
			return pingTs;
		}

		public void setPingElapsed(long pingElapsed)
		{
			this.pingElapsed = pingElapsed;
		}

		public long getPingElapsed()
		{
			return pingElapsed;
		}

		public void setConnectTs(long connectTs)
		{
			this.connectTs = connectTs;
		}

		public long getConnectTs()
		{
			return connectTs;
		}

		public void setConnectElapsed(long connectElapsed)
		{
			this.connectElapsed = connectElapsed;
		}

		public long getConnectElapsed()
		{
			return connectElapsed;
		}

		public void setTtl(long ttl)
		{
			this.ttl = ttl;
		}

		public long getTtl()
		{
			return ttl;
		}

		@Override
		public String toString()
		{
			return "{ name=" + name
					+ ", fileStorageService=" + fileStorageService
					+ ", blacklistTs=" + blacklistTs
					+ ", connectTs=" + connectTs
					+ ", connectElapsed=" + connectElapsed
					+ ", pingTs=" + pingTs
					+ ", pingElapsed=" + pingElapsed
					+ ", ttl=" + ttl
					+ "} ";
		}
	}

	/**
	 * Loads the host lists before creating the pool; configRefreshTs starts at 0, so this
	 * non-forced refresh is not throttled.
	 */
	@PostConstruct
	private void initializeService() throws Exception
	{
		log.info("initializeService() entering, RCSID = " + RCSID);

		refreshConfig(false);

		executorService = Executors.newCachedThreadPool(threadFactory);
	}

	/**
	 * shutdown lets running remote calls finish but rejects new submissions, so later connect or
	 * ping calls cannot use the pool.
	 */
	@PreDestroy
	private void destroyService()
	{
		log.info("destroyService() entering");
		if(executorService != null) {
			executorService.shutdown();
		}
	}

	/**
	 * Builds a JMX proxy for the FileStorage MBean on the given host; connect calls it on a pool
	 * thread so a slow host can be abandoned after the timeout.
	 */
	protected FileStorage createInterface(String host)
	{
		return MBeanUtils.getInterface(host, "five9.storage:service=FileStorage", FileStorage.class);
	}

	/**
	 * Returns the holder's existing interface without contacting the host, null while the host is
	 * blacklisted, or a newly created interface. The wait is bounded by the connectTimeout field.
	 * A failure blacklists the host, e.g. a failure at t=10,000 with blacklistTimeout 3000 sets
	 * blacklistTs 13,000, and calls before then return null at once.
	 */
	protected FileStorage connect(FileStorageHolder holder, long timeoutMs)
	{
		if (holder == null)
			return null;

		FileStorage fileStorage = null;
		long blacklistTs = 0;
		long connectTs = 0;
		long connectElapsed = -1;

		String host;
		// Takes a snapshot under the lock and does the slow remote work outside it, so other
		// threads reading this holder are not blocked during the connect.
		synchronized(holder) {
			fileStorage = holder.getInterface();
			blacklistTs = holder.getBlacklistTs();
			host = holder.getName();
		}

		if (blacklistTs > System.currentTimeMillis()) {
			log.debug(host + " is blacklisted, blacklistTs = " + blacklistTs);
			return null;
		}

		if (fileStorage != null) {
			return fileStorage;
		}

		connectTs = System.currentTimeMillis();

		final String hostFinal = host;
		final AtomicBoolean timedOut = new AtomicBoolean(false);

		Future<FileStorage> future = executorService.submit(
				new Callable<FileStorage>() {
					@Override
					public FileStorage call()
					{
						String host = hostFinal;
						FileStorage result = null;
						try {
							result = createInterface(host);
						}
						catch(Exception e) {
							if(log.isDebugEnabled()) {
								log.debug(String.format("connect() to host=%s Exception", host), e);
							}
						}
						return result;
					}
				}
				);

		try {
			// A timeout or task failure leaves fileStorage null; the task itself is not cancelled
			// and may keep running on the pool.
			fileStorage = future.get(connectTimeout, TimeUnit.MILLISECONDS);
		}
		catch(Exception e) {
			timedOut.set(true);
			log.info("Error in connect() to host " + host + " : " + e);
		}

		connectElapsed = System.currentTimeMillis() - connectTs;

		// A null result from createInterface, whose exceptions are swallowed in the task, counts
		// as a failure just like a timeout.
		if (fileStorage == null) {
			blacklistTs = System.currentTimeMillis() + blacklistTimeout;
			log.debug("connect() Error connecting to host " + host + ", going to set blacklistTs = " + blacklistTs);
		}
		else {
			blacklistTs = 0;
			log.debug("connect() Connection to host " + host + " established in " + connectElapsed + " ms");
		}

		// Writes the interface, blacklist deadline and connect statistics together under the lock,
		// so readers see one consistent set.
		synchronized(holder) {
			holder.setInterface(fileStorage);
			holder.setBlacklistTs(blacklistTs);

			holder.setConnectTs(connectTs);
			holder.setConnectElapsed(connectElapsed);
		}

		return fileStorage;
	}

	/**
	 * Returns 1 for a live host and 0 otherwise, including when there is no holder or no
	 * interface. Within pingPeriod of the last success the stored result is returned, e.g. pingTs
	 * 1000, period 333, now 1200 gives the cached value. A failure clears the interface and
	 * blacklists the host, so a reconnect is needed.
	 */
	protected int ping (FileStorageHolder holder, long timeoutMs)
	{
		if (holder == null)
			return 0;

		int pingResult = 0;
		long pingTs = 0;
		long pingElapsed = -1;

		FileStorage fileStorage;
		String host;
		synchronized(holder) {
			fileStorage = holder.getInterface();
			pingTs = holder.getPingTs();
			host = holder.getName();
			pingResult = holder.getPingResult();
		}
		if (fileStorage == null)
			return 0;

		long ts = System.currentTimeMillis();

		if (pingTs + pingPeriod > ts) {  // do not ping too often
			return pingResult;
		}

		final String hostFinal = host;
		final FileStorage fileStorageFinal = fileStorage;


		Future<Integer> future = executorService.submit(
				new Callable<Integer>() {
					@Override
					public Integer call()
			{
				Integer result = 0;
				try {
					// A true reply gives 1; false or RemoteException gives 0; other exceptions
					// surface from future.get and are caught below.
					if (fileStorageFinal.ping())
						result = 1;
				}
				catch(RemoteException re) {
					if(log.isDebugEnabled()) {
						log.debug(String.format("ping() to host=%s RemoteException", hostFinal), re);
					}
				}

				return result;
			}
				}
				);

		// Reset so a timeout or exception records result 0 and pingTs 0 rather than the previous
		// values.
		pingTs = 0;
		pingResult = 0;
		try {
			pingResult = future.get(pingTimeout, TimeUnit.MILLISECONDS);
			pingTs = System.currentTimeMillis();
			pingElapsed = pingTs - ts;
			if (log.isDebugEnabled()) {
				log.debug(String.format("ping() to host=%s returned %d, pingElapsed=%d ms", hostFinal, pingResult, pingElapsed));
			}
		}
		catch(Exception e) {
			log.error("Exception in ping() to host=" + hostFinal + " : ", e);
		}

		// Results are stored only if the holder still has the interface that was pinged; if
		// another thread reconnected or dropped it meanwhile, this outcome is discarded.
		if (pingResult != 0) {
			// Ping succeeded, record the ping result and timestamp.
			synchronized(holder) {
				// check if the connection changed after this Worker thread has been started
				if (holder.getInterface() == fileStorageFinal) {
					holder.setPingResult(pingResult);
					holder.setPingTs(pingTs);
					holder.setPingElapsed (pingElapsed);
				}
			}
		}
		else {
			// Ping failed, remove connection holder and blacklist it
			synchronized(holder) {
				// check if the connection changed after this Worker thread has been started
				if (holder.getInterface() == fileStorageFinal) {
					holder.setPingResult(pingResult);
					holder.setPingTs(pingTs);
					holder.setPingElapsed (pingElapsed);
					// Dropping the interface makes the next connect build a new one once the
					// blacklist deadline has passed.
					holder.setInterface(null);
					holder.setBlacklistTs(System.currentTimeMillis() + blacklistTimeout);
				}
			}
		}

		return pingResult;

	}

	/**
	 * Tries each replicator host at most once, round-robin from the shared index, and returns the
	 * first that connects and pings, tagged with fileStorageTTL. Non-interactive callers stop
	 * there; interactive callers then try FTP hosts the same way with ftpTTL. Example: 3
	 * replicators and index 2 gives tries at 0, 1, 2. Returns null when none answers.
	 */
	private FileStorageHolder pickConnection(long domainId, boolean interactive)
	{
		int numAttempts = 0;
		int pingResult = 0;
		FileStorage fileStorage = null;
		FileStorageHolder holder = null;

		synchronized(fileStorageReplicatorHolders) {
			// The attempt count is read once, while the index wraps against the list's size at
			// each step, because refreshConfig may change the list between attempts.
			numAttempts = fileStorageReplicatorHolders.size();
		}

		for (int attempt = 0; attempt < numAttempts; attempt++) {

			// Simple index based balancing
			synchronized(fileStorageReplicatorHolders) {
				currentReplicatorHostIndex++;
				if (currentReplicatorHostIndex >= fileStorageReplicatorHolders.size()) {
					currentReplicatorHostIndex = 0;
				}
				holder = fileStorageReplicatorHolders.get(currentReplicatorHostIndex);
			}

			// connect returns a cached interface without checking it, so the ping below is what
			// confirms the host is alive.
			fileStorage = connect(holder, connectTimeout);
			if (fileStorage != null) {
				// We got connection, now ping it, since connect() does not do it for cached connections
				pingResult = ping(holder, pingTimeout);
				if (pingResult != 0) {
					// Ping succeeded, return the holder
					holder.setTtl(fileStorageTTL);
					return holder;
				}
			}

		}

		if (!interactive)
			return null;

		synchronized(fileStorageFtpHolders) {
			numAttempts = fileStorageFtpHolders.size();
		}

		for (int attempt = 0; attempt < numAttempts; attempt++) {

			// Simple index based balancing
			synchronized(fileStorageFtpHolders) {
				currentFtpHostIndex++;
				if (currentFtpHostIndex >= fileStorageFtpHolders.size()) {
					currentFtpHostIndex = 0;
				}
				holder = fileStorageFtpHolders.get(currentFtpHostIndex);
			}

			fileStorage = connect(holder, connectTimeout);
			if (fileStorage != null) {
				// We got connection, now ping it, since connect() does not do it for cached connections
				pingResult = ping(holder, pingTimeout);
				if (pingResult != 0) {
					// Ping succeeded, return the holder
					holder.setTtl(ftpTTL);
					return holder;
				}
			}

		}

		return null;

	}


	/**
	 * Replaces the whole list with fresh holders, discarding connection and blacklist state,
	 * unlike refreshFileStorageHolder, which keeps holders for hosts that remain.
	 */
	protected void setFileStorageReplicatorHolders(String... hosts)
	{
		synchronized(fileStorageReplicatorHolders)
		{
			fileStorageReplicatorHolders.clear();
			for (String host: hosts) {
				fileStorageReplicatorHolders.add(new FileStorageHolder(host, false));
			}
		}
	}

	protected void setFileStorageFtpHolders(String... hosts)
	{
		synchronized(fileStorageFtpHolders)
		{
			fileStorageFtpHolders.clear();
			for (String host: hosts) {
				fileStorageFtpHolders.add(new FileStorageHolder(host, true));
			}
		}
	}

	/**
	 * Runs a throttled refreshConfig first, then uses the domain's cached holder if it is
	 * unexpired, pings successfully and suits the caller. Otherwise it picks a new holder and
	 * caches it until now plus the holder's TTL. Example: an FTP pick at t=0 with ftpTTL 300,000
	 * stays cached until t=300,000. Returns null when no host can be reached.
	 */
	private FileStorage connectBalanced(long domainId, boolean interactive)
	{
		refreshConfig(false);
		FileStorage fileStorage = null;
		FileStorageCache cache = null;
		FileStorageHolder holder = null;
		String host = null;

		synchronized(fileStorageByDomainId) {
			cache = fileStorageByDomainId.get(domainId);
		}
		if (cache != null) {
			synchronized(cache) {
				if (cache.getExpireTs() > System.currentTimeMillis()) {
					holder = cache.get();
				}
			}
			// we get cached connection, check it
			if (holder != null && ping(holder, pingTimeout) <= 0) {
				// null out connection if ping failed
				holder = null;
			}
		}

		// An FTP holder cached for an interactive caller is not handed to a non-interactive one;
		// that caller gets a replicator pick or null.
		if (holder != null && holder.isInteractive() && !interactive) {
			holder = null;
		}

		if (holder == null) {
			// seems we do not have cached, obtain one
			log.debug("connect(" + domainId + ") no cached available, going to obtain new one");
			holder = pickConnection(domainId, interactive);
			if (holder == null) {
				log.info("connect(" + domainId + ", "+interactive+") no connection available, return null");
				return null;
			}

			// A domain's cache object is created on its first miss and reused afterwards; later
			// misses only overwrite its holder and expiry.
			if (cache == null) {
				cache = new FileStorageCache();
				synchronized(fileStorageByDomainId) {
					fileStorageByDomainId.put(domainId, cache);
				}
			}
			synchronized(cache) {
				cache.set(holder);
				cache.setExpireTs(System.currentTimeMillis() + holder.getTtl());
			}
		}

		// we've got good connection, try to use it
		synchronized(holder) {
			host = holder.getName();
			fileStorage = holder.getInterface();
		}

		log.debug("connectBalanced(domainId=" + domainId + ", "+interactive+") return connection to host " + host);
		return fileStorage;
	}

	/**
	 * Defaults to interactive, so this form may fall back to FTP hosts.
	 */
	public static FileStorage connect(long domainId)
	{
		return connect(domainId, true);
	}

	/**
	 * Returns null when the service is not registered or no host is reachable.
	 */
	public static FileStorage connect(long domainId, boolean interactive)
	{
		FileStorageClient fileStorageClient = (FileStorageClient)VccServiceUtils.getService(SERVICE_NAME);
		if (fileStorageClient != null) {
			return fileStorageClient.connectBalanced(domainId, interactive);
		}
		return null;
	}

	/**
	 * Loads the setting on first use; a missing property falls back to "all".
	 */
	public static String getIsEnabledFor()
	{
		if (isEnabledFor == null) {
			isEnabledFor = VccConfigUtils.getPropertyValue(IS_ENABLED_FOR_PROPERTY);
		}
		if (isEnabledFor == null) {
			isEnabledFor = IS_ENABLED_FOR_DEFAULT;
		}

		return isEnabledFor;
	}

	/**
	 * "none" disables and "all" enables every domain, compared ignoring case. Any other value
	 * checks flag bit 43 of the domain's flags, and any exception during that lookup yields false.
	 */
	public static boolean isEnabledForDomain(Long domainId)
	{

		String enabledFor = getIsEnabledFor();
		if("none".equalsIgnoreCase(enabledFor)){
			return false;
		} else if("all".equalsIgnoreCase(enabledFor)){
			return true;
		} else {
			boolean result = false;
			try {
				result = FlagsUtil.isSet(LocalHomes.getDomainHome(false).findById(domainId).getFlags(), 43);
			} catch (Exception e) {
				result = false;
			}
			return result;
		}

	}

	/**
	 * Returns the names of hosts with the given provider and role; elements that are not HostLocal
	 * are skipped, and no match gives an empty list.
	 */
	protected ArrayList<String> getHostsLocals(Long providerId, long roleId) throws FinderException
	{
		ArrayList<String> hosts = new ArrayList<String>();
		Collection<?> hostsCollection = LocalHomes.getHostHome(false).findByProviderIdAndRoleId(providerId, roleId);
		for (Object o: hostsCollection){
			if (o instanceof HostLocal){
				HostLocal h = (HostLocal)o;
				hosts.add(h.getName());
			}
		}

		return hosts;
	}

	/**
	 * Reconciles the list in place under its lock. It removes holders whose host is absent, keeps
	 * the rest with their state, and adds new holders with the given interactive flag. It returns
	 * the kept names in list order, then the added ones. Example: holders [a,b] and hosts [b,c]
	 * remove a, add c and return [b,c]. A duplicate host name finds the holder added earlier, so
	 * one holder exists per name.
	 */
	private ArrayList<String> refreshFileStorageHolder(ArrayList<FileStorageHolder> holders, ArrayList<String> hosts, boolean interactive)
	{
		ArrayList<String> result = new ArrayList<String>();

		synchronized(holders) {
			// Iterates a copy because removing from the list being iterated would throw
			// ConcurrentModificationException.
			ArrayList<FileStorageHolder> holdersCopy = new ArrayList<FileStorageHolder>(holders); 
			for (FileStorageHolder holder: holdersCopy) {
				String host = holder.getName();
				if (!hosts.contains(host)) {
					holders.remove(holder);
					continue;
				}
				result.add(host);
			}

			for (String host: hosts) {
				boolean found = false;
				for (FileStorageHolder holder: holders) {
					if (host.equals(holder.getName())) {
						found = true;
						break;
					}
				}
				if (!found) {
					holders.add(new FileStorageHolder(host, interactive));
					result.add(host);
					continue;
				}
			}
		}

		return result;
	}

	/**
	 * A caller that finds another refresh running returns at once, even with force set. Without
	 * force, it returns until configRefreshTs has passed. The deadline moves only after a full
	 * successful run, so after an exception the next call tries again.
	 */
	@MBeanOperation(description="Refresh cached variables, including system properties and hosts from database.")
	public void refreshConfig(@MBeanParameter(name="force", description="") boolean force)
	{
		if (!isConfigRefreshRunning.compareAndSet(false, true)) {
			log.debug("refreshConfig() is already running, return.");
			return;
		}

		try {
			if (!force) {
				if (System.currentTimeMillis() < configRefreshTs) {
					return;
				}
			}

			log.debug("refreshConfig(" + force + ") entering");

			if (thisProviderId == null) {
				thisProviderId = EJBUtils.getThisProviderId();
			}
			ArrayList<String> replicatorHosts = getHostsLocals(thisProviderId, HostRole.REPLICATOR.getDbPK());
			ArrayList<String> result = refreshFileStorageHolder(fileStorageReplicatorHolders, replicatorHosts, false);
			if(log.isDebugEnabled()) {
				log.debug("refreshConfig() fileStorageReplicatorHolders : " + result);
			}

			// The replicator list is built before this, so its names are known when the FTP list
			// is filtered.
			ArrayList<String> ftpHosts = getHostsLocals(thisProviderId, HostRole.FTP.getDbPK());
			// Remove Replicator hosts from FTP hosts, so Replicator hosts are always prefered
			for (String s: replicatorHosts)
				ftpHosts.remove(s);
			// After the removal a host holding both roles gets only a non-interactive holder, in
			// the replicator list.
			result = refreshFileStorageHolder(fileStorageFtpHolders, ftpHosts, true);
			if(log.isDebugEnabled()) {
				log.debug("refreshConfig() fileStorageFtpHolders : " + result);
			}

			// Timeouts are reread after the host lists; connect, ping and new cache entries use
			// the new values from their next call.
			connectTimeout = PropUtil.getSystemPropertyLong(connectTimeoutProperty, connectTimeoutDefault);
			blacklistTimeout = PropUtil.getSystemPropertyLong(blacklistTimeoutProperty, blacklistTimeoutDefault);
			pingTimeout = PropUtil.getSystemPropertyLong(pingTimeoutProperty, pingTimeoutDefault);
			fileStorageTTL = PropUtil.getSystemPropertyLong(fileStorageTTLProperty, fileStorageTTLDefault);
			ftpTTL = PropUtil.getSystemPropertyLong(FTP_TTL_PROPERTY, FTP_TTL_DEFAULT);
			pingPeriod = PropUtil.getSystemPropertyLong(pingPeriodProperty, pingPeriodDefault);
			ftpHostsRefreshTimeout = PropUtil.getSystemPropertyLong(ftpHostsRefreshTimeoutProperty, ftpHostsRefreshTimeoutDefault);

			isEnabledFor = VccConfigUtils.getPropertyValue(IS_ENABLED_FOR_PROPERTY);
			if (isEnabledFor == null) {
				isEnabledFor = IS_ENABLED_FOR_DEFAULT;
			}

			// With the default one-hour value, the next non-forced refresh runs no earlier than
			// now plus 3,600,000 ms.
			configRefreshTs = System.currentTimeMillis() + ftpHostsRefreshTimeout;

		}
		catch(FinderException fe)
		{
			log.error("FinderException in refreshConfig(): ", fe);
		}
		catch(RuntimeException re)
		{
			log.error("RuntimeException in refreshConfig(): ", re);
		}
		catch(Exception e)
		{
			log.error("Exception in refreshConfig(): ", e);
		}
		finally {
			// Runs on every path, including the early throttle return, so the guard flag is always
			// released.
			isConfigRefreshRunning.set(false);
		}

		log.debug("refreshConfig(" + force + ") exiting");
	}

	/**
	 * Counts the domains cached to each holder, then renders one JSON-like entry per host, looking
	 * up each domain's name with one reused prepared statement. Holders from both lists start at
	 * 0, so idle hosts appear. A holder still referenced by a cache but no longer listed appears
	 * too, as it gets a key during counting.
	 */
	@MBeanOperation(description="Show configured ftp hosts with response times, ping statistics, blacklist timers and number of domains served if any",
			impactType=MBeanOperation.ImpactType.INFO)
	public String showFileStorageConfigured()
	{
		HashMap<FileStorageHolder, Long> holderDomainsCount = new HashMap<FileStorageHolder, Long>();
		HashMap<FileStorageHolder, ArrayList<Long>> holderDomainsValues = new HashMap<FileStorageHolder, ArrayList<Long>>();

		synchronized(fileStorageReplicatorHolders) {
			for (FileStorageHolder h: fileStorageReplicatorHolders) {
				holderDomainsCount.put(h, 0L);
			}
		}
		synchronized(fileStorageFtpHolders) {
			for (FileStorageHolder h: fileStorageFtpHolders) {
				holderDomainsCount.put(h, 0L);
			}
		}

		synchronized(fileStorageByDomainId) {
			for (Map.Entry<Long, FileStorageCache> d: fileStorageByDomainId.entrySet()) {
				FileStorageCache c = d.getValue();
				synchronized(c) {
					ArrayList<Long> s = holderDomainsValues.get(c.get());
					if (s == null) {
						s = new ArrayList<Long>(); 
						s.add(d.getKey());
						holderDomainsValues.put(c.get(), s);
					} else {
						s.add(d.getKey());
					}
					// A holder not yet a key starts at 1; otherwise its count grows by one per
					// domain.
					Long n = holderDomainsCount.get(c.get());
					if (n == null)
						n = 1L;
					else
						n++;
					holderDomainsCount.put(c.get(), n);
				}
			}
		}

		// Created per call because SimpleDateFormat keeps internal state; nonzero timestamps print
		// as ISO-like text with zone offset, zero prints as the number 0.
		DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
		StringBuilder s = new StringBuilder();
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;


		try {
			conn = DBCon.getAppConnection(false);
			stmt = conn.prepareStatement("select name from domain where id=?");
			s.append("[");
			// HashMap key order, so hosts appear in no fixed order.
			for (FileStorageHolder h: holderDomainsCount.keySet()) {

				// Anything beyond the opening "[" means an entry was written, so a comma goes
				// before each later entry.
				if (s.length() > 1)
					s.append(",");
				s.append("\n");
				s.append("  ");

				String ftpHost;
				long blacklistTs;
				long connectTs;
				long pingTs;

				synchronized(h) {
					ftpHost = h.getName();
					blacklistTs = h.getBlacklistTs();
					connectTs = h.getConnectTs();
					pingTs = h.getPingTs();
				}

				s.append("{ \"ftpHost\": \"").append(ftpHost).append("\"");

				if (blacklistTs > 0)
					s.append(", \"blacklistTs\": \"").append(dateFormat.format(new Date(blacklistTs))).append("\"");
				else
					s.append(", \"blacklistTs\": 0");

				if (connectTs > 0)
					s.append(", \"connectTs\":\"").append(dateFormat.format(new Date(connectTs))).append("\"");
				else
					s.append(", \"connectTs\": 0");

				s.append(", \"lastConnectElapsedMs\": ").append(h.getConnectElapsed());

				if (pingTs > 0)
					s.append(", \"pingTs\":\"").append(dateFormat.format(new Date(pingTs))).append("\"");
				else
					s.append(", \"pingTs\": 0");

				s.append(", \"lastPingElapsedMs\" : ").append(h.getPingElapsed());

				s.append(", \"domainCount\": ").append(holderDomainsCount.get(h));
				s.append(", \"domains\": [");
				StringBuilder domains = new StringBuilder();
				ArrayList<Long> dd = holderDomainsValues.get(h);
				if (dd != null) {
					for (Long d: dd) {
						if (domains.length() > 0) {
							domains.append(",");
						}
						domains.append("\n      { \"domainId\": ").append(d);
						stmt.setLong(1, d);
						rs = stmt.executeQuery();
						if (rs.next()) {
							// Only double quotes in the name are escaped before embedding it in
							// the string value.
							domains.append(", \"domainName\": \"").append(rs.getString(1).replace("\"", "\\\"")).append("\"");
						}
						rs.close();
						domains.append("}");
					}
				}
				if (domains.length() > 1) {
					domains.append("\n    ");
				}
				s.append(domains);
				s.append("]");
				if (domains.length() > 1) {
					s.append("\n");
				}
				s.append("  }");
			}
			if (s.length() > 1) {
				s.append("\n");
			}
			s.append("]");
		}
		catch(SQLException e) {
			log.error("showFileStorageConfigured() SQLException ", e);
			return e.getMessage();
		} catch (NamingException en) {
			log.error("showFileStorageConfigured() NamingException ", en);
			return en.getMessage();
		}
		finally {
			SqlUtil.close(rs);
			SqlUtil.close(stmt);
			SqlUtil.close(conn);
		}

		log.debug("showFileStorageConfigured() return " + s.toString());
		return s.toString();
	}

	/**
	 * Copies the map under its lock so the database queries run without holding it. Each entry's
	 * holder and expiry are read together under the cache's lock. The expiry is omitted when 0,
	 * and domains appear in HashMap order.
	 */
	@MBeanOperation(description="Show current domains to FileStorageService distribution along with expiration times",
			impactType=MBeanOperation.ImpactType.INFO)
	public String showFileStorageByDomain()
	{
		HashMap<Long, FileStorageCache> fileStorageByDomainIdLocal = new HashMap<Long, FileStorageCache>();

		synchronized(fileStorageByDomainId) {
			fileStorageByDomainIdLocal.putAll(fileStorageByDomainId);
		}

		DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
		StringBuilder s = new StringBuilder();
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {

			conn = DBCon.getAppConnection(false);
			stmt = conn.prepareStatement("select name from domain where id=?");

			s.append("[");
			for (Map.Entry<Long, FileStorageCache> d: fileStorageByDomainIdLocal.entrySet())
			{
				if (s.length() > 1)
					s.append(",");
				s.append("\n");
				s.append("  { \"domainId\": ").append(d.getKey());
				FileStorageCache c = d.getValue();

				FileStorageHolder h;
				long expireTs;
				synchronized(c) {
					h = c.get();
					expireTs = c.getExpireTs();
				}

				if (h == null) {
					s.append(", \"fileStorageHost\": null");
				} else {
					synchronized(h) {
						s.append(", \"fileStorageHost\": \"").append(h.getName()).append("\"");
					}
				}

				if (expireTs > 0) {
					s.append(", \"expireTs\": \"").append(dateFormat.format(new Date(expireTs))).append("\"");
				}

				stmt.setLong(1, d.getKey());
				rs = stmt.executeQuery();
				if (rs.next()) {
					s.append(", \"domainName\": \"").append(rs.getString(1).replace("\"", "\\\"")).append("\"");
				}
				rs.close();
				s.append(" }");
			}
			s.append("\n]");
		}
		catch(SQLException e) {
			// Failures return only the exception message, without the logging the other report
			// does.
			return e.getMessage();
		} catch (NamingException en) {
			return en.getMessage();
		}
		finally {
			SqlUtil.close(rs);
			SqlUtil.close(stmt);
			SqlUtil.close(conn);
		}

		return s.toString();
	}


}
