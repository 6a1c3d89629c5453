/*
 * Hands out logged-in Apache Commons Net FTPClient instances and tracks how logins to each account
 * are going. getFTPConnection goes through createNewFTPConnectionWithRetries, which makes all
 * connects to one host wait on a shared per-host lock and then retries
 * createNewFTPConnectionInSeparateThread with pauses. That method runs createNewFTPConnectionEx on
 * a daemon CreateConnection thread and waits a bounded time, or falls back to the synchronous
 * createNewFTPConnection when too many connect threads are still running. Both connect paths
 * report to onLoginAttempting, which keeps the per-account counter behind getLoginState;
 * onSuccessfulTransfer refreshes that counter and shiftSuccessfulLogins ages it. FTPHost objects
 * are cached per hostname and decide passive mode.
 */
package com.syratec.upload;

import com.syratec.inf.fileTransfer.common.FTCredentials;
import com.syratec.upload.interfaces.FTPCreateConnectionException;
import com.syratec.upload.interfaces.FTPHost;
import com.syratec.upload.interfaces.FTPTransferException;
import com.syratec.util.Pair;

import java.io.IOException;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;
import org.jboss.logging.Logger;

public final class FTPPool {
	private static final Logger log = Logger.getLogger(FTPPool.class);

	/**
	 * Maps a host name to the lock object its connects wait on. Entries are added on the first
	 * connect to a host and are not removed in this class, so every later connect to that host
	 * finds the same lock.
	 */
	private Map<String, Object> syncObjectsForConnectingDetails = new HashMap<String, Object>();
	/**
	 * Per-hostname FTPHost cache, filled lazily by getFtpHostByHostname.
	 */
	private Map<String, FTPHost> ftpHostMap = Collections.synchronizedMap(new HashMap<String, FTPHost>());
	/**
	 * Single instance returned by getFTPPool, created on the first call.
	 */
	private static FTPPool ftpPool = null;

	/**
	 * Total number of connect attempts, the first one included, read from a system property with
	 * default 3; the pause between attempts is in milliseconds, default 10 s.
	 */
	private static final Long retries = Long.getLong("five9.ftp.loginRetries", 3);
	private static final Long sleepBetweenRetries = Long.getLong("five9.ftp.sleepBeforeRelogin", 10*1000);

	public static final Integer connectTimeout = Integer.getInteger("five9.ftp.connectTimeout", 10*1000); // ms = 10 sec
	public static final Integer fileTransferTimeout = Integer.getInteger("five9.ftp.fileTransferTimeout", 3*60*60*1000); // ms = 3 hours
	public static final Integer commandTimeout = Integer.getInteger("five9.ftp.commandTimeout", 15*1000); // ms = 15 sec
	public static final Integer wholeConnectTimeout = Integer.getInteger("five9.ftp.wholeConnectTimeout", 20*1000); // ms = 20 sec
	/**
	 * Once this many CreateConnection threads are still running, new connects are made
	 * synchronously on the caller's thread instead of starting another thread.
	 */
	public static final Integer maxSimultaneousConnections = Integer.getInteger("five9.ftp.maxSimultaneousConnections", 20);
	/**
	 * True sets the socket read timeout to commandTimeout (15 s by default); false sets it to
	 * fileTransferTimeout (3 hours by default), for long data transfers.
	 */
	public static void setCommandModeOn(FTPClientIf ftpClient, boolean value) throws SocketException {
		ftpClient.setSoTimeout(value?commandTimeout:fileTransferTimeout);
	}

	/*
	 * State of the logins to an FTP account, derived from the success counter kept in successfulLogin
	 */
	public static enum LoginState {HAS_SUCCESSFUL_LOGIN, INITIAL, HASNT_SUCCESSFUL_LOGIN };
	/**
	 * Login counter per credential string as produced by FTCredentials.toString(): 2 after a
	 * success, 0 after a first-ever failure, then lowered by one per shiftSuccessfulLogins call,
	 * never below 0. Callers of getLoginState must pass a key in the same form.
	 */
	private final Map<String, Long> successfulLogin = new HashMap<String, Long>();

	private FTPPool() {
	}

	public static FTPPool getFTPPool() {
		if (ftpPool == null) {
			ftpPool = new FTPPool();
		}
		return ftpPool;
	}

	@Deprecated
	public FTPClient getFTPConnection(String ftpInfo) {
		if (log.isDebugEnabled()) {
			log.debug("Attempting FTPPool::getFTPConnection...");
		}
		// The ftpInfo string is split into host, user and password by FTPUtilities; the connect
		// then runs exactly as in the FTCredentials overload.
		return createNewFTPConnectionWithRetries(new FTCredentials(FTPUtilities.getFTPHostname(ftpInfo),
				FTPUtilities.getFTPUsername(ftpInfo), FTPUtilities.getFTPPassword(ftpInfo)));
	}

	public FTPClient getFTPConnection(FTCredentials credentials) {
		if (log.isDebugEnabled()) {
			log.debug("Attempting FTPPool::getFTPConnection...");
		}
		// Connect failures are caught further down, so this returns null after the last failed
		// attempt rather than throwing.
		return createNewFTPConnectionWithRetries(credentials);

	}

	/**
	 * Returns INITIAL if no login to ftpInfo has been attempted yet,
	 * HAS_SUCCESSFUL_LOGIN while its success counter is positive,
	 * HASNT_SUCCESSFUL_LOGIN otherwise.
	 */
	public LoginState getLoginState(String ftpInfo) {
		// successfulLogin is a plain HashMap read and written from several threads, so every
		// access locks on the map itself.
		synchronized (successfulLogin) {
			Long value = successfulLogin.get(ftpInfo);
			if (value == null) {
				return LoginState.INITIAL;
			}
			// Example: a success stores 2; after two shiftSuccessfulLogins calls with no refresh
			// the value is 0 and the state becomes HASNT_SUCCESSFUL_LOGIN.
			return value > 0 ? LoginState.HAS_SUCCESSFUL_LOGIN : LoginState.HASNT_SUCCESSFUL_LOGIN;
		}
	}

	public void shiftSuccessfulLogins() {
		synchronized (successfulLogin) {
			// put on a key that already exists only replaces its value and does not change the
			// map's structure, so the iteration over keySet can go on.
			for(String key : successfulLogin.keySet()) {
				Long value = successfulLogin.get(key);
				// Keeps counters from going below zero, so an account that keeps failing stays at
				// 0.
				if (value > 0) {
					successfulLogin.put(key, value-1);
				}
			}
		}
		
	}
	
	/**
	 * Restores the counter to the full value of 2 after a transfer, but only for accounts a login
	 * attempt has already recorded; unknown keys are logged and left out.
	 */
	public void onSuccessfulTransfer(String ftpInfo) {
		final Long successValue = 2L;
		synchronized (successfulLogin) {
			Long value = successfulLogin.get(ftpInfo);
			if (value == null) {
				log.warn("FTPPool.onSuccessfulTransfer(): programm error: ftpInfo '"+ftpInfo+"' is absent - ignored");
			} else {
				if (value!=successValue) {
						log.info("FTPPool: connection to "+ftpInfo+" refreshed on successful transfer");
						successfulLogin.put(ftpInfo, successValue);
				}
			}
		}
	}
	
	/**
	 * On the first-ever attempt an entry is created with 2 or 0. A later success resets the entry
	 * to 2. A later failure leaves the counter as it is, so it goes down only through
	 * shiftSuccessfulLogins.
	 */
	private void onLoginAttempting(String ftpInfo, boolean success) {
		final Long successValue = 2L;

		if (!success)
				log.info("FTPPool: failed to connect to "+ftpInfo);

		synchronized (successfulLogin) {
			Long value = successfulLogin.get(ftpInfo);
			if (value == null) {
				successfulLogin.put(ftpInfo, success ? successValue : 0L);
				if (success)
						log.info("FTPPool: connection to "+ftpInfo+" established for very first time");
			} else {
				if (success) {
					if (value!=successValue) {
						if (success)
								log.info("FTPPool: connection to "+ftpInfo+" restored");
						successfulLogin.put(ftpInfo, successValue);
					}
				}
			}
		}
	}
	

	/*
	 * Creates new FTP Connection trying up to 3 times (by default) with 10 sec interval (by default)
	 */
	private FTPClient createNewFTPConnectionWithRetries(FTCredentials credentials) {
		// Two-step locking: the shared map is locked only long enough to find or create the host's
		// lock object, so connects to different hosts can run at the same time.
		Object syncObjectForConnecting = null;
		
		// get object to sync by
		synchronized (syncObjectsForConnectingDetails) {
			 // The key is the host only, so different users of the same host also wait for one
			 // another.
			 if (syncObjectsForConnectingDetails.containsKey(credentials.getHost())) {
				 syncObjectForConnecting = syncObjectsForConnectingDetails.get(credentials.getHost());
			 } else {
				 syncObjectForConnecting = new Object();
				 syncObjectsForConnectingDetails.put(credentials.getHost(), syncObjectForConnecting);
				 
			 }
		}

		// create ftp connection, process will wait here while somebody else is connecting to the same host.
		synchronized(syncObjectForConnecting) {
			// The lock is held through every attempt and pause. With defaults, a second caller for
			// the same host can wait about 20 + 2 × (10 + 20) = 80 s while threaded connects time
			// out.
			FTPClient ftpClient = createNewFTPConnectionInSeparateThread(credentials, wholeConnectTimeout.intValue()).first;
			if (ftpClient == null) {
				// i is the number of the attempt about to be made; it starts at 2 because the
				// first attempt has already run above.
				int i = 2;
				for(; i<=retries ;i++) {
					try {
						// An interrupt during the pause is dropped and the next attempt still
						// runs.
						Thread.sleep(sleepBetweenRetries);
					} catch (InterruptedException ex) {}
					ftpClient = createNewFTPConnectionInSeparateThread(credentials, wholeConnectTimeout.intValue()).first;
					if (ftpClient != null) {
						break;
					}
				}
					log.info("createNewFTPConnectionWithRetries: login "
						+ credentials + (ftpClient == null ? " unsuccessful" : " successful")
						+ " for " + (i-1) + " attemptings");
			}
			 return ftpClient;
		}
	}

	/*
	 * This class makes real ftp login in separate thread, because login may hang.
	 * This class is used only in createNewFTPConnectionInSeparateThread()
	 * The Connection should be finished asynchronously by interrupt() method after successful or not login
	 */

	private class CreateConnection extends Thread implements Runnable {
		/**
		 * Written by the connect thread and read by the waiting caller; both sides lock on this
		 * object.
		 */
		private FTPClient result = null;

		/**
		 * Failure thrown by createNewFTPConnectionEx, returned to the caller as the second element
		 * of the Pair.
		 */
		private Throwable exception = null;
		private FTCredentials credentials = null;

		public CreateConnection(FTCredentials credentials) {
			super();
			this.credentials = credentials;
			// Daemon status keeps a hung login from keeping the JVM alive.
			setDaemon(true);
		}

		@Override
		public void run() {
			setName("create connection to "+credentials.getHost());
			log.debug("before createNewFTPConnection()");
			FTPClient ftpClient = null;
			// The thread is listed here while its connect runs, including after the caller has
			// stopped waiting, so the set size counts connects still in progress.
			stalledConnections.add(this);
			try {
				ftpClient = createNewFTPConnectionEx(credentials, null);
			}catch (Throwable e) {
				log.info("createNewFTPConnection() failed ",e);
				this.exception = e;
			}
			stalledConnections.remove(this);
			log.debug("after createNewFTPConnection()");
			// Thread.interrupted() both tests and clears the flag. If the caller has already timed
			// out and interrupted this thread, a client that connected late is disconnected
			// instead of being stored, so it is not left open with no owner.
			if (Thread.interrupted() && ftpClient!=null) {
				disconnectFTPClientIgnoreError(ftpClient);
			} else {
				synchronized (this) {
					result = ftpClient;
				}			
			}
		}

		/**
		 * Synchronized to match the locked write in run().
		 */
		public synchronized FTPClient getConnection() {
			return result;
		}

		public Throwable getException() {
			return exception;
		}
	}

	/**
	 * Set of CreateConnection threads whose connect has not returned yet; its size is checked
	 * against maxSimultaneousConnections.
	 */
	private final Set<CreateConnection> stalledConnections = Collections.synchronizedSet(new HashSet<CreateConnection>());

	/*
	 * Falls back to a synchronous connect when too many connecting threads are still running
	 */
	public Pair<FTPClient,Throwable	> createNewFTPConnectionInSeparateThread(FTCredentials credentials, long timeoutMS) {
		// Example with the default limit of 20: once 20 connect threads are still pending, this
		// call connects on the current thread with no overall timeout, and the returned Pair
		// carries no Throwable.
		if (stalledConnections.size()>=maxSimultaneousConnections) {
			log.info("connecting to "+credentials.toString()+" synchronously because of "+stalledConnections.size()+" stalled connections");
			FTPClient syncClient = createNewFTPConnection(credentials);
			if (syncClient != null)
				enterPassiveModeIfConfigured(syncClient, credentials);
			return new Pair<>(syncClient, null);
		}			
		CreateConnection cc = new CreateConnection(credentials);
		cc.start(); // start ftp login in separate thread
		try {
			cc.join(timeoutMS);
			// The interrupt is sent whether or not join timed out; a thread that is still logging
			// in will then throw away any client it gets later.
			cc.interrupt(); // finish ftp login in case of it wil not done in time
			if (cc.getConnection()==null) {
				log.info("CONNECTING ERROR: LOGIN: connecting to "+credentials.toString()+" is stopped (most probably because of login hangs)");
			}
		} catch (Throwable ex) {
			log.warn("interrupted waiting for connection", ex);
		}
		// The Pair holds the client, or null, together with the failure recorded by the thread, or
		// null.
		return new Pair<FTPClient,Throwable>(cc.getConnection(), cc.getException());
	}

	/**
	 * Disconnect errors are only logged, with the stack trace only when debug logging is on; the
	 * FTPClientIf overload below does the same.
	 */
	public static void disconnectFTPClientIgnoreError(FTPClient ftpClient) {
		try {
			if (ftpClient!=null && ftpClient.isConnected()) ftpClient.disconnect();
		} catch (Throwable ex) {
			if (log.isDebugEnabled())
				log.warn("error while disconnect FTPClient "+ftpClient, ex);
			else
				log.warn("error while disconnect FTPClient "+ftpClient);
		}
	}
	
	public static void disconnectFTPClientIgnoreError(FTPClientIf ftpClient) {
		try {
			if (ftpClient!=null && ftpClient.isConnected()) ftpClient.disconnect();
		} catch (Throwable ex) {
			if (log.isDebugEnabled())
				log.warn("error while disconnect FTPClient "+ftpClient, ex);
			else
				log.warn("error while disconnect FTPClient "+ftpClient);
		}
	}

	private void logConnectionException(String ftpInfo, Throwable ex) {
		// The full stack trace is logged only at debug level; otherwise only a one-line message is
		// logged at info level.
		if (log.isDebugEnabled())
			log.debug("Problem while creating ftp connection to " + ftpInfo, ex);
		else
			log.info("Problem while creating ftp connection to " + ftpInfo);
	}

	/**
	 * Synchronous connect used by the fallback path. It returns null on any failure instead of
	 * throwing and gives no failure cause, but still records the outcome with onLoginAttempting.
	 */
	private FTPClient createNewFTPConnection(FTCredentials credentials) {
		String ftpInfo = credentials.toString();
		if (log.isDebugEnabled()) {
			log.debug("Attempting FTPPool::createNewFTPConnection(" + ftpInfo + ")");
		}
		FTPClient ftpClient = null;
		try {
			ftpClient = new FTPClient();

			// All three timeouts use the short connect value during setup; after a successful
			// login the socket timeout is switched to commandTimeout.
			ftpClient.setDefaultTimeout(connectTimeout);
			ftpClient.setConnectTimeout(connectTimeout);
			ftpClient.setDataTimeout(connectTimeout);

			// A null port makes the client use the default FTP port.
			if(credentials.getPort() == null){
				ftpClient.connect(credentials.getHost());
			}else{
				ftpClient.connect(credentials.getHost(), credentials.getPort());
			}

			if (log.isDebugEnabled()) {
				log.debug("connected " + ftpClient + " to " + ftpInfo);
			}

			int reply = ftpClient.getReplyCode();
			// Login is attempted only if the server's greeting is a positive completion (2xx)
			// reply.
			if (FTPReply.isPositiveCompletion(reply)) {
				if (!ftpClient.login(credentials.getUser(), credentials.getPassword())) {
					throw new Exception("Login failed for credentials :: " + ftpInfo);
				}
			}else{
			  throw new Exception("bad reply code after connecting to "+credentials.getHost());
			}
			if (log.isDebugEnabled()) {
				log.debug("created new ftp connection " + ftpClient + " for " + ftpInfo);
			}
			ftpClient.setSoTimeout(commandTimeout);
		} catch (java.net.ConnectException ce) {
			// If the connect was refused, the client never connected, so nothing is disconnected
			// before it is nulled.
			ftpClient = null;
			logConnectionException(ftpInfo, ce);
		} catch (Exception e) {
			disconnectFTPClientIgnoreError(ftpClient);
			ftpClient = null;
			logConnectionException(ftpInfo, e);
		}
		onLoginAttempting(ftpInfo, ftpClient!=null);
		return ftpClient;
	}

	public FTPHost getFtpHostByInfo(String ftpInfo) {
		return getFtpHostByHostname(FTPUtilities.getFTPHostname(ftpInfo));
	}

	public FTPHost getFtpHostByHostname(String hostname) {
		// A null or empty hostname is rejected. The synchronized block makes the get-then-put
		// atomic, so each hostname gets one FTPHost even though the map is already a synchronized
		// map.
		if (hostname==null || hostname.length()==0) 
			throw new IllegalArgumentException("getFtpHostByHostname: hostname is empty ('"+hostname+"')"); 
		FTPHost host;
		synchronized(ftpHostMap) {
			FTPHost ftpHost = ftpHostMap.get(hostname);
			if (ftpHost==null) {
				ftpHost = FTPHost.createFTPHost(hostname);
				ftpHostMap.put(hostname,ftpHost);
			}
			host = ftpHost;
		}
		return host;
	}
	
	public static enum FTPOptions {
		DEBUG_FILE("debugFile"), CONNECT_TIMEOUT("connection timeout"), RETRIES("number of retries");
		private FTPOptions(String name) { this.name = name; }
		private String name;
		public String getName() { return name; }
	};
	
	/**
	 * @param options - not used
	 */
	public FTPClient createNewFTPConnectionEx(FTCredentials credentials, Map<String,Object> options) throws FTPCreateConnectionException {
		// Like createNewFTPConnection, but every failure becomes an FTPCreateConnectionException
		// whose FailCause names the failed step: unknown host, refused connection, no route, other
		// socket error, negative greeting, login, socket option, or anything else as
		// LOW_LEVEL_ERROR.
		String ftpInfo = credentials.toString(); 
		if (log.isDebugEnabled()) {
			log.debug("Attempting FTPPool::createNewFTPConnectionEx = " + ftpInfo);
		}
		FTPClient ftpClient = null;
		try {
			ftpClient = new FTPClient();
			FTPCreateConnectionException.FailCause failCode = null;
			boolean fail = true;
			Exception cause = null;
			try {
				ftpClient.setDefaultTimeout(connectTimeout);
				ftpClient.setConnectTimeout(connectTimeout);
				ftpClient.setDataTimeout(connectTimeout);

				if(credentials.getPort() == null){
					ftpClient.connect(credentials.getHost());
				}else{
					ftpClient.connect(credentials.getHost(), credentials.getPort());
				}
				fail = false;
			} catch (UnknownHostException e) {
				fail = true;
				cause = e;
				failCode = FTPCreateConnectionException.FailCause.HOST_UNKNOWN;
			} catch (java.net.ConnectException e) {
				cause = e;
				fail = true;
				failCode = FTPCreateConnectionException.FailCause.FTP_SERVER_DIDNT_REPLY;
			} catch (NoRouteToHostException e) {
				fail = true;
				cause = e;
				failCode = FTPCreateConnectionException.FailCause.HOST_UNREACHABLE;
			} catch (IOException e) {
				fail = true;
				cause = e;
				failCode = FTPCreateConnectionException.FailCause.SOCKET_CONNECT_FAIL;
			}
			if (fail)
				throw new FTPCreateConnectionException(failCode, "host="+credentials.getHost(), cause);

			if (log.isDebugEnabled()) {
				log.debug("connected " + ftpClient + " to " + ftpInfo);
			}

			int reply = ftpClient.getReplyCode();
			if (FTPReply.isPositiveCompletion(reply)) {
				// A login that returns false and a login that throws IOException both end up as
				// LOGIN_FAIL; the message shows the user but masks the password.
				fail = true;
				try {
					if (ftpClient.login(credentials.getUser(), credentials.getPassword())) {
						fail = false;
					}				
				} catch (IOException e) {
					cause = e;
					fail = true;
				}
				if (fail) {
					throw new FTPCreateConnectionException(FTPCreateConnectionException.FailCause.LOGIN_FAIL, "Login to host '"+credentials.getHost()+"' failed for credentials :: " + credentials.getUser()+"::#####", cause);
				}
			}else{
				throw new FTPCreateConnectionException(FTPCreateConnectionException.FailCause.FTP_SERVER_NEGATIVE_REPLY, "bad reply code after connecting to "+credentials.getHost());
			}
			if (log.isDebugEnabled()) {
				log.debug("created new ftp connection " + ftpClient + " for " + ftpInfo);
			}
			try {
				ftpClient.setSoTimeout(commandTimeout);
			} catch (SocketException e) {
				throw new FTPCreateConnectionException(FTPCreateConnectionException.FailCause.SETTING_OPTION_FAIL, "Setting connection options for host '"+credentials.getHost()+"' failed", e);
			}
			// Passive mode is set only after login and the timeout switch have succeeded, and
			// depends on the host's FTPHost.
			enterPassiveModeIfConfigured(ftpClient, credentials);

		} catch (Throwable e) {
			// The client is disconnected and nulled before rethrowing, so the finally block
			// records a failed attempt; FTPCreateConnectionException passes through unchanged and
			// anything else is wrapped.
			if (ftpClient != null) {
				disconnectFTPClientIgnoreError(ftpClient);
				ftpClient = null;
			}
			logConnectionException(ftpInfo, e);
			if ((e instanceof FTPCreateConnectionException)) {
				throw (FTPCreateConnectionException) e;
			}
			throw new FTPCreateConnectionException(FTPCreateConnectionException.FailCause.LOW_LEVEL_ERROR,"unexpected error",e);
		} finally {
			// Runs on both the success and the failure path; ftpClient is non-null only when every
			// step above succeeded.
			onLoginAttempting(ftpInfo, ftpClient!=null);
		}
		return ftpClient;
	}

	private void enterPassiveModeIfConfigured(FTPClient ftpClient, FTCredentials credentials) {
		// Looking up the FTPHost also creates and caches it on first use.
		if (getFtpHostByHostname(credentials.getHost()).isPassiveConnection()) {
			log.debug("entering into passive mode for host "+credentials.getHost());
			ftpClient.enterLocalPassiveMode();
		}
	}

	/**
	 * If the directory can be entered, nothing is created. Otherwise it is created and entered
	 * again, and either failure throws FTPTransferException with the exception from that step as
	 * cause, or null when the call just returned false.
	 */
	public void changeOrCreateDirectory(FTPClient ftpClient, String directory) throws FTPTransferException {
		if (log.isTraceEnabled()) {
			log.trace("Attempting changeToDirectory - ftpClient=" +ftpClient + ",directory=" + directory);
		}
		boolean result = false;
		Throwable cause = null;

		// exceptions thrown here are logged and ignored
		try {
			// A throw here is treated the same as a false result, so the create-and-retry path
			// still runs.
			result = ftpClient.changeWorkingDirectory(directory);
		} catch (Throwable ignore) {
			log.info("failed to changed directory, ignore (workaround)", ignore);
		}
		if (!result) {
			if (log.isDebugEnabled())
				log.debug("couldn't change working directory to " + directory
						+ ", going to make directory and try again");
			try {
				result = ftpClient.makeDirectory(directory);
			} catch (Throwable e) {
				cause = e;
			}
			if (!result) {
				log.warn("could not create directory " + directory + " on "+ftpClient);
				throw new FTPTransferException(FTPTransferException.FailCause.FAILED_TO_CREATE_DIRECTORY, "could not create directory " + directory, cause);
			}
			try {
				result = ftpClient.changeWorkingDirectory(directory);
			} catch (Throwable e) {
				cause = e;
			}
			if (!result) {
				log.warn("could not change working directory to " + directory + " on "+ftpClient);
				throw new FTPTransferException(FTPTransferException.FailCause.FAILED_TO_CHANGE_DIRECTORY, 
						"could not change working directory to " + directory, cause);
			}
		}
	}

	public static void main(String[] args) {
	}
}
