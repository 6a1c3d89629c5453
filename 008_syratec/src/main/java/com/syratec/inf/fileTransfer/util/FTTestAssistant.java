/*
 * Test helpers that stand in for a real file-transfer server: shared fixtures (credentials, remote
 * files, a temp local file) decide whether a fake login or transfer succeeds, fails, or fails at
 * random. putGeneral feeds a series of upload tasks into an FTCommonInterface, and
 * createConnection hands out FakeConnection objects that sleep to mimic latency. Each connection
 * increments the login, logout and transfer counters of the FTTestAssistant instance that created
 * it, so a test can read those counters to check how often the code under test used a connection.
 */
package com.syratec.inf.fileTransfer.util;

import com.syratec.inf.fileTransfer.common.FTCreateConnectionException;
import com.syratec.inf.fileTransfer.common.FTCredentials;
import com.syratec.inf.fileTransfer.common.FTException;
import com.syratec.inf.fileTransfer.common.Priority;
import com.syratec.inf.fileTransfer.core.FTCommonInterface;
import com.syratec.inf.fileTransfer.core.FTRemoteDirImpl;
import com.syratec.inf.fileTransfer.core.FTRemoteFileImpl;
import com.syratec.inf.fileTransfer.core.FTTask;
import com.syratec.inf.fileTransfer.core.FTTaskBufferId;
import com.syratec.inf.fileTransfer.core.FTTaskExecutionResult;
import com.syratec.inf.fileTransfer.core.connection.FTConnectionCommonImpl;
import com.syratec.inf.fileTransfer.core.connection.FTConnectionConfig;
import com.syratec.inf.fileTransfer.core.interfaces.FTAssistant;
import com.syratec.inf.fileTransfer.core.interfaces.FTConnection;
import com.syratec.inf.fileTransfer.interfaces.FTRemoteDir;
import com.syratec.inf.fileTransfer.interfaces.FTRemoteFile;
import com.syratec.inf.fileTransfer.log.FTConnectionLog;
import com.syratec.upload.TransferStatus;
import com.syratec.util.InvalidStateException;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

import org.jboss.logging.Logger;

public class FTTestAssistant {

	public static final int defaultTransferDelayInMS = 100;
	public static final int defaultLoginDelayInMS = 500;

	/**
	 * Counters belong to each FTTestAssistant instance rather than being static, because
	 * FakeConnection is an inner class that updates the counters of its enclosing assistant;
	 * AtomicInteger lets several connection threads increment them at once.
	 */
	public AtomicInteger loginCount = new AtomicInteger();
	public AtomicInteger logoutCount = new AtomicInteger();
	public AtomicInteger transferCount = new AtomicInteger();

	private static Logger log = Logger.getLogger(FTTestAssistant.class);

	public static class FTFakeCredentials extends FTCredentials {
		private double probability;

		public FTFakeCredentials(double probability, String host, String user, String password) {
			super(host, user, password);
			this.probability = probability;
		}

		/**
		 * Draws a fresh random number on each call, so a probability of 1.0 always returns true
		 * and 0.0 always returns false.
		 */
		public boolean isGood() {
			return Math.random() < probability;
		}
	}

	public static FTCredentials okCredentials = new FTFakeCredentials(1.0, "okHost", "okUser", "okPassword");
	public static FTCredentials failCredentials = new FTFakeCredentials(0.0, "failHost", "failUser", "failPassword");
	public static FTCredentials randomCredentials = new FTCredentials("fakeHost", "fakeUser", "fakePassword");

	public static FTRemoteFile okRemoteFile = new FTRemoteFileImpl("okRemoteFile");
	public static FTRemoteFile failRemoteFile = new FTRemoteFileImpl("failRemoteFile");
	public static FTRemoteFile randomRemoteFile = new FTRemoteFileImpl("randomRemoteFile");

	// in [0; 1]
	public static Double failProbability = Double.parseDouble(System.getProperty("five9.fileTransfer.test.failProbability", "0.2"));

	private static File anyFile = null;

	/**
	 * Creates the temp file on the first call only and returns that same File on every later call,
	 * so all tasks built here share one local file.
	 */
	public static File getAnyFile() throws IOException {
		if (anyFile == null) anyFile = File.createTempFile("FTTests", ".ftp");
		return anyFile;
	}

	public static FTTask createAnyTask() throws IOException {
		return new FTTask(FTTask.TaskType.UPLOAD, new LocalFileImpl(getAnyFile()), okRemoteFile);
	}

	/**
	 * Adds count upload tasks, each bound to okRemoteFile and okCredentials and all placed in one
	 * in-memory buffer id. A timeout of 0 skips the pause between tasks, and the method returns
	 * "Ok" however the adds went.
	 */
	public static String putGeneral(String name, FTCommonInterface ci, int count, int timeout) throws IOException {
		FTTaskBufferId bufferId = new FTTaskBufferId(FTTaskBufferId.AccessType.MEMORY, FTTaskBufferId.GroupType.FTLINE, 0L, "test");

		for (int i = 0; i < count; i++) {
			// The second priority component is the negated current time, so a task added later
			// gets a smaller value than one added before it.
			Priority priority = new Priority(0, -System.currentTimeMillis());
			FTTask task = createAnyTask();
			task.setName(name);
			ci.addTask(task, bufferId, priority, okCredentials);
			if (timeout != 0) FTUtil.sleepIgnoreExceptions(timeout);
		}
		return "Ok";
	}

	private class FakeConnection extends FTConnectionCommonImpl implements FTConnection {
		private FTRemoteDir currentDir = new FTRemoteDirImpl("");
		private FTConnectionConfig settings = null;
		private FTCredentials credentials = null;

		private int transferDelayInMS = defaultTransferDelayInMS;
		private int loginDelayInMS = defaultLoginDelayInMS;

		private TransferStatus lastError = null;
		private String lastErrorMessage = null;

		@Override
		public boolean cd(FTRemoteDir dir, boolean createIfNeed) throws FTException, InvalidStateException {
			log.trace("cd");
			currentDir = new FTRemoteDirImpl(currentDir, dir);
			return true;
		}

		public FakeConnection(FTAssistant assistant) {
			super(assistant);
		}

		public FakeConnection(FTAssistant assistant, int loginDelayInMS, int transferDelayInMS) {
			super(assistant);
			this.loginDelayInMS = loginDelayInMS;
			this.transferDelayInMS = transferDelayInMS;
		}

		@Override
		public boolean cdParent() throws FTException, InvalidStateException {
			log.trace("cdParent");
			currentDir = new FTRemoteDirImpl(currentDir, 1);
			return true;
		}

		@Override
		public boolean mkdir(FTRemoteDir dir) throws FTException, InvalidStateException {
			log.trace("mkdir");
			return true;
		}

		@Override
		public boolean configure(FTConnectionConfig settings) {
			log.trace("configure");
			this.settings = settings;
			return true;
		}

		@Override
		public FTConnectionConfig getConfig() {
			return settings;
		}

		@Override
		public FTCredentials getCredentials() {
			return credentials;
		}

		@Override
		public FTRemoteDir getRemoteDir() {
			return currentDir;
		}

		@Override
		public boolean isLoggedIn() {
			return credentials != null;
		}

		/**
		 * Stores the credentials before deciding the outcome, so isLoggedIn returns true even
		 * after a failed login until logout clears them.
		 */
		@Override
		public boolean login(FTCredentials credentials) throws FTCreateConnectionException, InvalidStateException {
			log.trace("login");
			this.credentials = credentials;
			loginCount.incrementAndGet();
			FTUtil.sleepIgnoreExceptions(loginDelayInMS);

			// failCredentials always fail and randomCredentials fail with chance failProbability;
			// with 0.2, about one login in five fails. Any other credentials succeed.
			if (credentials.equals(failCredentials) || (credentials.equals(randomCredentials) && (Math.random() < failProbability))) {
				lastError = TransferStatus.CANT_LOGIN;
				lastErrorMessage = failCredentials.toString();
				return false;
			} else {
				// A successful login clears the error left by an earlier failed one, so
				// getLastError reflects only the latest attempt.
				lastError = null;
				lastErrorMessage = null;
				return true;
			}
		}

		@Override
		public boolean logout() throws InvalidStateException {
			log.trace("logout");
			logoutCount.incrementAndGet();
			credentials = null;
			return true;
		}

		@Override
		public boolean setLog(FTConnectionLog log) {
			return true;
		}

		/**
		 * Sleeps, counts the attempt, then reports the result both through task.taskFinished and
		 * through the return value. failRemoteFile always fails, randomRemoteFile fails with
		 * chance failProbability, and any other file succeeds; the reported size is always 0.
		 */
		@Override
		public boolean transfer(FTTask task, String remotePath) throws FTException, InvalidStateException {
			log.trace("transfer");
			FTUtil.sleepIgnoreExceptions(transferDelayInMS);
			transferCount.incrementAndGet();

			if (task.getRemoteFile().equals(failRemoteFile) || (task.getRemoteFile().equals(randomRemoteFile) && (Math.random() < failProbability))) {
				task.taskFinished(new FTTaskExecutionResult(TransferStatus.REMOTE_FILE_IOERROR, 0L));
				return false;
			} else {
				task.taskFinished(new FTTaskExecutionResult(TransferStatus.OK, 0L));
				return true;
			}
		}

		@Override
		public void clearError() {}

		@Override
		public TransferStatus getLastError() { return lastError; }

		@Override
		public String getLastErrorText() { return lastErrorMessage; }
	}

	/**
	 * Each call returns a new connection with the default delays of 500 ms for login and 100 ms
	 * for a transfer.
	 */
	public FTConnection createConnection(FTAssistant assistant) {
		return new FakeConnection(assistant);
	}
}
