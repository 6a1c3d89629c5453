package com.syratec.inf.fileTransfer.core.connection;

import com.syratec.inf.fileTransfer.common.FTCreateConnectionException;
import com.syratec.inf.fileTransfer.common.FTCredentials;
import com.syratec.inf.fileTransfer.common.FTException;
import com.syratec.inf.fileTransfer.core.FTTask;
import com.syratec.inf.fileTransfer.core.Result;
import com.syratec.inf.fileTransfer.core.interfaces.FTAssistant;
import com.syratec.inf.fileTransfer.core.interfaces.FTConnection;
import com.syratec.inf.fileTransfer.interfaces.FTRemoteDir;
import com.syratec.inf.fileTransfer.log.FTConnectionLog;
import com.syratec.upload.TransferStatus;
import com.syratec.util.InvalidStateException;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.jboss.logging.Logger;

/**
 *         FTP connection proxy used to make operations on FTP connection
 *         async and with timeouts, and signal different creation failure
 *         reasons
 *
 */
public class FTConnectionProxy extends FTConnectionCommonImpl implements FTConnection {
	/**
	 * Serializes every delegated call on this proxy, so at most one command runs against the real
	 * connection at a time, even if an earlier call timed out and its worker is still running.
	 */
	private final Lock lock = new ReentrantLock();
	private FTConnectionConfig config;
	/**
	 * All state (config, credentials, last error) is read from and written to this object; the
	 * proxy's own inherited fields are not used for it.
	 */
	private final FTConnectionCommonImpl realFTP;
	static private Logger log=Logger.getLogger(FTConnectionProxy.class);

	/**
	 * Construct FTP connection proxy
	 *
	 * @param realFTP
	 * 		  real FTPConnection
	 * @param assistant a FTAssistant
	 */
	public FTConnectionProxy(FTConnectionCommonImpl realFTP, FTAssistant assistant) {
		super(assistant);
		this.realFTP = realFTP;
	}

	/**
	 * Base for each delegated command: subclasses put the real call in doCall(), and call() adds
	 * locking and maps exceptions.
	 */
	protected abstract class ConnectionCommandBoolean implements ConnectionCommandCommon<Boolean> {
		protected abstract boolean doCall() throws Exception;

		/**
		 * call to method of real FTP connection within lock, wrap resulting 
		 * boolean in FTCreateConnectionException and FTException, 
		 * {@link Result} object handling: set last error and last error text 
		 * according to values from {@link Result}
		 * 
		 * @return true if the method succeeds (exactly), otherwise false 
		 * 
		 * @throws FTCreateConnectionException depending on {@link Result} received from {@link #doCall()} 
		 * @throws FTException depending on {@link Result} received from {@link #doCall()}
		 * @throws InvalidStateException depending on {@link Result} received from {@link #doCall()}
		 */
		public Boolean call() throws FTCreateConnectionException,
				FTException, InvalidStateException{
			boolean res=false;
			if (log.isTraceEnabled()) log.trace("going to execute " + toString());
			// The lock is held for the whole real call and is released in finally, even when
			// doCall() throws.
			lock.lock();
			try {
				res = doCall();
			} catch ( FTCreateConnectionException e) {
				throw e;
			} catch ( FTException e) {
				throw e;
			} catch ( InvalidStateException e) {
				throw e;
			} catch (Exception e) {
				InvalidStateException ex=new InvalidStateException("unexpected exception happens");
				ex.initCause(e);
				throw ex;
			} finally {
				lock.unlock();
				if (log.isTraceEnabled()) log.trace("executed, unlocked " + toString());
			}
			return res;
		}
	}
	
	/**
	 * Turns a timed-out login into a "server didn't reply" create failure. It also does so when
	 * the real connection already reports EXPIRED, even if the result itself is not an error.
	 */
	private void throwProperConnectionExceptionIfError(Result<Boolean> result) throws FTCreateConnectionException {
		log.trace("got boolean result = " + result);
		// A null result is treated as not an error; only the EXPIRED check applies to it.
		if (
				(result != null && result.isError() && 
						result.getException()!=null &&
						result.getException() instanceof TimeoutException) ||
				getLastError()==TransferStatus.EXPIRED) {
			log.trace("going to throw the exception");
			throw new FTCreateConnectionException(FTCreateConnectionException.FailCause.FTP_SERVER_DIDNT_REPLY, "", result == null ? null : result.getException());
		}
	}
	
	/**
	 * Only a TimeoutException becomes TRANSFER_FAILED; other error results pass through and show
	 * up as a false return.
	 */
	private void throwProperExceptionIfError(Result<Boolean> result) throws FTException {
		log.trace("got boolean result = " + result);
		if (result.isError() && 
				result.getException()!=null &&
				result.getException() instanceof TimeoutException) {
			log.trace("going to throw the exception");
			throw new FTException(FTException.FailCause.TRANSFER_FAILED, "", result.getException());
		}
	}

	/**
	 * Execute cd(remoteDir) within separate thread
	 *
	 * @param remoteDir
	 * 		  remote directory to cd to
	 *
	 * @return true if command finished successful, otherwise false
	 */
	@Override
	public boolean cd(final FTRemoteDir remoteDir, final boolean createIfNeed) throws FTException, InvalidStateException {
		Result<Boolean> result=null;
		try {
			result = executeOperation(
					"cd",
					config.getCommandTimeout(), 
					new ConnectionCommandBoolean() {
						@Override
						protected boolean doCall() throws FTException, InvalidStateException {
							return realFTP.cd(remoteDir, createIfNeed);
						}
						
						@Override
						public String toString() {
							return "cd("+remoteDir.toString()+", createIfNeed="+createIfNeed+")";
						}
					});
		} catch ( FTCreateConnectionException ignore) {
			log.warn("unexpected exception happens, ignore it", ignore);
		}
		// False on timeout, error or a null result; true only when the real call completed and
		// returned true.
		return result != null && !result.isError() && result.getValue().booleanValue();
	}

	/**
	 * Execute cdParent() within separate thread
	 *
	 * @return true if command finished successful, otherwise false
	 */
	@Override
	public boolean cdParent() throws FTException, InvalidStateException {
		Result<Boolean> result=null;
		try {
			result = executeOperation(
					"cdParent",
					config.getCommandTimeout(), 
					new ConnectionCommandBoolean() {
						@Override
						protected boolean doCall() throws FTException, InvalidStateException {
							return realFTP.cdParent();
						}
						
						@Override
						public String toString() {
							return "cdParent()";
						}
					});
		} catch ( FTCreateConnectionException ignore) {
			log.warn("unexpected exception happens, ignore it", ignore);
		}
		return result != null && !result.isError() && result.getValue().booleanValue();
	}

	/**
	 * Execute mkdir(remoteDir) within separate thread
	 *
	 * @param remoteDir
	 * 		  remote directory to create
	 *
	 * @return true if command finished successful, otherwise false
	 */
	@Override
	public boolean mkdir(final FTRemoteDir remoteDir) throws FTException, InvalidStateException {
		Result<Boolean> result=null;
		try {
			result = executeOperation(
					"mkdir",
					config.getCommandTimeout(), 
					new ConnectionCommandBoolean() {
						@Override
						protected boolean doCall() throws FTException, InvalidStateException {
							return realFTP.mkdir(remoteDir);
						}
						
						@Override
						public String toString() {
							return "mkdir()";
						}
					});
		} catch ( FTCreateConnectionException ignore) {
			log.warn("unexpected exception happens, ignore it", ignore);
		}
		return result != null && !result.isError() && result.getValue().booleanValue();
	}

	/**
	 * Store the configuration and configure the real connection with it
	 *
	 * @return result of configure() operation
	 */
	@Override
	public boolean configure(FTConnectionConfig config) {
		// The timeouts used by every later command come from this config, so configure() must be
		// called before cd, login and the other commands.
		this.config=config;
		return realFTP.configure(config);
	}

	/**
	 * Get configuration of the connection
	 *
	 * @return current configuration 
	 */
	@Override
	public FTConnectionConfig getConfig() {
		return realFTP.getConfig();
	}

	/**
	 * Get credential used to open connection
	 *
	 * @return credential
	 */
	@Override
	public FTCredentials getCredentials() {
		return realFTP.getCredentials();
	}

	/**
	 * Get current dir of the connection on the FTP server
	 *
	 * @return current directory on the FTP server 
	 */
	@Override
	public FTRemoteDir getRemoteDir() {
		return realFTP.getRemoteDir();
	}

	@Override
	public boolean isLoggedIn() {
		return realFTP.isLoggedIn();
	}
	
	/**
	 * Handshake between the login worker and the waiting caller: whichever side first moves the
	 * state from INITIAL decides who must close a connection that was opened late.
	 */
	private enum State {INITIAL, GOT_SUCCESSFUL_CONNECT_RESULT, NO_CONNECTION, OUTER_CLOSE}; 
	
	/**
	 * Execute login(credentials) within separate thread
	 *
	 * @param credentials
	 * 		  credential to open connection
	 *
	 * @return true if command finished successful, otherwise false
	 */
	@Override
	public boolean login(final FTCredentials credentials) throws FTCreateConnectionException, InvalidStateException {
		Result<Boolean> result=null;
		// A fresh state for each login, so a late worker from an earlier attempt cannot affect
		// this one.
		final AtomicReference<State> state=new AtomicReference<State>(State.INITIAL);
		try {
			result = executeOperation(
					"login",
					config.getWholeConnectTimeout(), 
					new ConnectionCommandBoolean() {
						/**
						 * @throws FTCreateConnectionException if host can't returned from name
						 */
						@Override
						protected boolean doCall() throws FTCreateConnectionException, InvalidStateException {
							// The name is resolved first so that an unknown host is reported as
							// NO_SUCH_HOST and HOST_UNKNOWN, not as a generic timeout.
							try {
								InetAddress.getByName(credentials.getHost());
							} catch (UnknownHostException e) {
								connectionError(TransferStatus.NO_SUCH_HOST, credentials.getHost());
								throw new FTCreateConnectionException(FTCreateConnectionException.FailCause.HOST_UNKNOWN, "can't resolve host '"+credentials.getHost()+"' to address", e);
							}
							try {
								if ( !realFTP.login(credentials) ) {
									// Claims the state before throwing, so the caller will not
									// schedule a logout for a connection that never opened.
									state.compareAndSet(State.INITIAL, State.NO_CONNECTION);
									throw new FTCreateConnectionException(FTCreateConnectionException.FailCause.FTP_SERVER_DIDNT_REPLY, "");
								}
							} catch (RuntimeException re) {
								log.debug("error inner login connection", re);
								state.compareAndSet(State.INITIAL, State.NO_CONNECTION);
								return false;
							}
							// If the caller has already given up (OUTER_CLOSE), this worker owns
							// the just-opened connection and must log it out itself.
							if ( false==state.compareAndSet(State.INITIAL, State.GOT_SUCCESSFUL_CONNECT_RESULT) ) {
								log.info("inner closing connection");
								try {
									realFTP.logout();
								} catch (RuntimeException ignore) {
									log.debug("error inner closing connection", ignore);
								}
								return false;
							}
							return true;
						}
						
						@Override
						public String toString() {
							return "login(host "+credentials.getHost()+" as user "+credentials.getUser()+")";
						}
					});
			
			// Neither success nor a failed connect was recorded, so the operation timed out while
			// the worker was still running.
			if ( state.get() != State.GOT_SUCCESSFUL_CONNECT_RESULT && state.get() != State.NO_CONNECTION ) {
				// If this CAS loses, the worker has just recorded success. The outer logout below
				// still runs, so the connection is closed either way.
				state.compareAndSet(State.INITIAL, State.OUTER_CLOSE);
				//close the connection in another thread
				getAssistant().execute(new Runnable() {
					@Override
					public void run() {
						log.info("outer closing connection");
						try {
							realFTP.logout();
						} catch (RuntimeException ignore) {
							log.debug("error outer closing connection", ignore);
						}
					}
				}, FTAssistant.TaskSource.NetworkConnection);
			}
		} catch (FTException ignore) {
			log.warn("unexpected exception happens, ignore it", ignore);
		} catch (RuntimeException re) {
			log.warn("RuntimeException in login("+credentials+")", re);
		}
		// Runs after the cleanup so a timeout still closes the connection before the exception
		// reaches the caller.
		throwProperConnectionExceptionIfError(result);
		return result != null && !result.isError() && result.getValue().booleanValue();
	}

	/**
	 * Execute logout() within separate thread
	 *
	 * @return true if command finished successful, otherwise false
	 * 
	 * @throws InvalidStateException if not logged in
	 */
	@Override
	public boolean logout() throws InvalidStateException {
		Result<Boolean> result=null;
		if (!isLoggedIn()) {
			throw new InvalidStateException("not logged in");
		}
		try {
			result = executeOperation(
					"logout",
					config.getCommandTimeout(), 
					new ConnectionCommandBoolean() {
						@Override
						protected boolean doCall() throws FTException, InvalidStateException {
							return realFTP.logout();
						}
						
						@Override
						public String toString() {
							return "logout()";
						}
					});
		} catch (Exception ignore) {
			log.warn("unexpected exception happens, ignore it", ignore);
		}
		// If the timed logout failed or timed out, a direct logout is tried outside the lock and
		// the timeout, and any exception from it is discarded.
		if (result==null || result.isError()) {
			try {
				realFTP.logout();
			} catch (Exception ignore) {
				//do nothing
			}
		}
		return result != null && !result.isError() && result.getValue().booleanValue();
	}

	@Override
	public boolean setLog(FTConnectionLog log) {
		return realFTP.setLog(log);
	}

	@Override
	public String toString() {
		return "FTPProxy{" +
				realFTP.toString() +
				'}';
	}

	/**
	 * Execute transfer(transfer, remotePath) within separate thread
	 *
	 * @param transfer
	 * 		  transfer info
	 * @return true if command finished successful, otherwise false
	 */
	@Override
	public boolean transfer(final FTTask transfer, final String remotePath) throws FTException, InvalidStateException {
		Result<Boolean> result=null;
		final String remotePathF=remotePath;
		try {
			result = executeOperation(
					"transfer",
					Long.MAX_VALUE,
					new ConnectionCommandBoolean() {
						@Override
						protected boolean doCall() throws FTException, InvalidStateException {
							return realFTP.transfer(transfer, remotePathF);
						}
						
						@Override
						public String toString() {
							return "transfer(transfer "+transfer+")";
						}
					});
				} catch (FTCreateConnectionException ignore) {
					log.warn("unexpected exception happens, ignore it", ignore);
		}
		return result != null && !result.isError() && result.getValue().booleanValue();
	}

	@Override
	public void clearError() {
		realFTP.clearError();
	}

	@Override
	public TransferStatus getLastError() {
		return realFTP.getLastError();
	}

	@Override
	public String getLastErrorText() {
		return realFTP.getLastErrorText();
	}

	/**
	 * Errors are stored on the real connection, so getLastError() sees errors set through either
	 * object.
	 */
	@Override
	protected void setLastError(TransferStatus lastError) {
		realFTP.setLastError(lastError);
	}

	@Override
	protected void setLastErrorText(String lastErrorMessage) {
		realFTP.setLastErrorText(lastErrorMessage);
	}
	
	/**
	 * Return inner FTConnection instance.
	 * 
	 * @return the inner FTConnection instance
	 */
	public FTConnection getRealConnection() {
		return realFTP;
	}

	@Override
	public boolean isLastErrorConnectionUnrelated() {
		return realFTP.isLastErrorConnectionUnrelated();
	}
}
