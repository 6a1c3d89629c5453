package com.syratec.upload.interfaces;

/**
 * Constants interface (implemented by some FTP Services)
 * 
 */
public interface TransferConstants {

	/**
	 * Result codes run consecutively from 0x1f to 0x27; keep them distinct from the flag values
	 * 0x10 to 0x12.
	 */
	@Deprecated
	public static final int TRANSFER_SUCCESSFUL = 0x1f;
	@Deprecated
	public static final int TRANSFER_FAILED_NO_THREADS = 0x20;
	@Deprecated
	public static final int TRANSFER_FAILED_BAD_USER_PSWD = 0x21;
	@Deprecated
	public static final int TRANSFER_FAILED_BAD_CONNECTION = 0x22;
	@Deprecated
	public static final int TRANSFER_FAILED_FILE_NOT_AVAILABLE = 0x23;
	@Deprecated
	public static final int TRANSFER_FAILED_UNABLE_TO_CREATE_DIRECTORY = 0x24;
	@Deprecated
	public static final int TRANSFER_FAILED_UNABLE_TO_CHANGE_DIRECTORY = 0x25;
	@Deprecated
	public static final int TRANSFER_FAILED_UNABLE_TO_STORE_FILE = 0x26;
	@Deprecated
	public static final int TRANSFER_FAILED_INVALID_EXECUTION_MODE = 0x27;

	/* The following constants specify role of symbols in properties file */
	public static final String HASH = "#";
	/**
	 * The AT separator is the "}" character, not "@".
	 */
	public static final String AT = "}";
	public static final String STAR = "*";
	/**
	 * Separators for the ftpInfo layout FTP_USER STAR FTP_PASS AT HOST_NAME HASH PORT COLON
	 * DIRECTORY. Interface fields are implicitly static and final, so the default values below are
	 * constants, and the property-backed ones are read from system properties once, when the class
	 * is initialised.
	 */
	public static final String COLON = ":";

	// FTP_USER STAR FTP_PASS AT HOST_NAME HASH PORT COLON DIRECTORY

	/**
	 * retry count
	 */
	@Deprecated
	public static final int RETRY_COUNT = 3;

	/**
	 * socket connections timeout
	 */
	@Deprecated
	public static final int SOCKET_TIMEOUT = 10 * 60 * 1000;

	/**
	 * The size of the buffer using for file transfer
	 */
	public static final int TRANSFER_BLOCK_SIZE = 2048;

	/*
	 * service execution modes
	 */
	@Deprecated
	public static final int EXECUTION_MODE_STALLED = 0;
	@Deprecated
	public static final int EXECUTION_MODE_NO_REALTIME = 1;
	@Deprecated
	public static final int EXECUTION_MODE_NO_BATCH = 2;
	/**
	 * Execution modes run 0 to 3 in order: stalled, no realtime, no batch, go.
	 */
	@Deprecated
	public static final int EXECUTION_MODE_GO = 3;

	/*
	 * transfer status
	 */
	/**
	 * real time file upload
	 */
	@Deprecated
	public static final int REALTIME_TRANSFER_FLAG = 0x10;
	/**
	 * nightly file upload
	 */
	@Deprecated
	public static final int NIGHTLY_UPLOAD_FLAG = 0x11;
	
	/**
	 * scheduled prune
	 */
	public static final int SCHEDULED_PRUNE_FLAG = 0x12;

	/**
	 * default number of retries to make with transfer and login
	 */
	public long defaultRetries = 3;

	/**
	 * time to wait before next retry
	 */
	public long defaultSleepBetweenRetries = 10000;

	/**
	 * default connect timeout
	 */
	public int defaultConnectTimeout = 10 * 1000;

	/**
	 * default command timeout
	 */
	public int defaultCommandTimeout = 15 * 1000;

	/**
	 * default login timeout
	 */
	public int defaultWholeConnectTimeout = 20 * 1000;

	/**
	 * default maximum overall quantity of open connections
	 */
	public int defaultMaxSimultaneousConnections = 20;

	/**
	 * default quantity of DB tasks in buffer (on FTP Service)
	 */
	public int defaultDBTaskBuffer = 40;

	/**
	 * default quantity of DB replicaion tasks in buffer (on DataCenter replication Srevice)
	 */
	public int defaultReplicationDBTaskBuffer = 400;

	/**
	 * default penalty for failed replication tasks
	 */
	public int defaultReplicationPriorityPenaltyOnFail = 50;
	
	/**
	 * default timeout for transfer on existing connection
	 */
	public long defaultTransferStallTimeout = 60000;

	/**
	 * default quantity of connections on each line
	 */
	public int defaultMaxConnectionsPerLine = 10;

	/**
	 * default quantity of file transfers on each connection
	 */
	public int defaultMaxFilesPerConnection = 200;
	
	/**
	 * default quantity of simple connections
	 */
	public int defaultSimpleConnections = 80;
	
	/**
	 * default quantity of privileged connections
	 */
	public int defaultPriviledgedConnections = 10;
	
	/**
	 * default waiting time for next ftp task
	 */
	public int defaultWaitingForNextFTPTask = 30000;
	
	/**
	 * default test task priority
	 */
	public int defaultTestTaskPriority = 2000;
	
	/**
	 * retries for user login, default value for five9.ftp.loginRetries property
	 */
	public static Long loginRetries = Long
			.getLong("five9.ftp.loginRetries", 3);

	/**
	 * sleep before relogin, default value for five9.ftp.sleepBeforeRelogin
	 * property
	 */
	public static Long sleepBetweenRetries = Long.getLong(
			"five9.ftp.sleepBeforeRelogin", 10 * 1000);

	/**
	 * property for connect timeout (msec)
	 */
	public static String CONNECT_TIMEOUT_PROPERTY = "five9.ftp.connectTimeout";

	/**
	 * connect timeout (msec), default value for
	 * five9.ftp.connectTimeout property
	 */
	public static Integer connectTimeout = Integer.getInteger(
			CONNECT_TIMEOUT_PROPERTY, 10 * 1000);

	/**
	 * property for command timeout (msec)
	 */
	public static String COMMAND_TIMEOUT_PROPERTY = "five9.ftp.commandTimeout";

	/**
	 * command timeout (msec), default value for
	 * five9.ftp.commandTimeout property
	 */
	public static Integer commandTimeout = Integer.getInteger(
			COMMAND_TIMEOUT_PROPERTY, 15 * 1000);

	/**
	 * property for whole connect timeout (msec)
	 */
	public static String WHOLE_CONNECT_TIMEOUT_PROPERTY = "five9.ftp.wholeConnectTimeout";

	/**
	 * whola connect timeout (msec), default value for
	 * five9.ftp.wholeConnectTimeout property
	 */
	public static Integer wholeConnectTimeout = Integer.getInteger(
			WHOLE_CONNECT_TIMEOUT_PROPERTY, 20 * 1000);

	/**
	 * maximum overall quantity of open connections, default value for
	 * five9.ftp.maxSimultaneousConnections property
	 */
	public static Integer maxSimultaneousConnections = Integer.getInteger(
			"five9.ftp.maxSimultaneousConnections", 20);

	/**
	 * quantity of DB tasks in buffer, default value for
	 * five9.ftp.dbTaskBuffer property
	 */
	public static Integer dbTaskBuffer = Integer.getInteger(
			"five9.ftp.dbTaskBuffer", 40);

	/**
	 * quantity of DB tasks in buffer (data center replication service), default value for
	 * com.syratec.fileTransfer.dataCenterReplication.dbTaskBuffer property
	 */
	public static Integer dbReplicationTaskBuffer = Integer.getInteger(
			"com.syratec.fileTransfer.dataCenterReplication.dbTaskBuffer", 400);

	/**
	 * penalty to priority for failed replications, default value for
	 * com.syratec.fileTransfer.dataCenterReplication.priorityPenaltyOnFail property
	 */
	public static Integer dbReplicationPriorityPenaltyOnFail = Integer.getInteger(
			"com.syratec.fileTransfer.dataCenterReplication.priorityPenaltyOnFail", 50);
	
	/**
	 * timeout for transfer on existing connection, default value for
	 * com.syratec.fileTransfer.transferStallTimeout property
	 */
	public static Long transferStallTimeout = Long.getLong(
			"com.syratec.fileTransfer.transferStallTimeout", 60000);

	/**
	 * quantity of ftp connections for each line, default value for
	 * com.syratec.fileTransfer.maxConnectionsPerLine property
	 */
	public static Integer maxConnectionsPerLine = Integer.getInteger(
			"com.syratec.fileTransfer.maxConnectionsPerLine", 10);

	/**
	 * quantity of file transfers on each connection, default value for
	 * com.syratec.fileTransfer.maxFilesPerConnection property
	 */
	
	public static Integer maxFilesPerConnection = Integer.getInteger(
			"com.syratec.fileTransfer.maxFilesPerConnection", 200);
	
	/**
	 * quantity of simple connections, default value for
	 * com.syratec.fileTransfer.maxSimpleConnections property
	 */
	
	public static int simpleConnections = Integer.getInteger(
			"com.syratec.fileTransfer.maxSimpleConnections", 80);
	
	/**
	 * quantity of privileged connections, default value for
	 * com.syratec.fileTransfer.maxPriviledgedConnections property
	 */
	
	public static int priviledgedConnections = Integer.getInteger(
			"com.syratec.fileTransfer.maxPriviledgedConnections", 10);
	
	/**
	 * waiting for next FTP task, msec, default value for
	 * com.syratec.fileTransfer.waitingForNextFTPTask property
	 */
	
	public static int waitingForNextFTPTask = Integer.getInteger(
			"com.syratec.fileTransfer.waitingForNextFTPTask", 30000);
	
	/**
	 * delta, msec, default value for
	 * com.syratec.fileTransfer.delta property
	 */
	
	public static int delta = Integer.getInteger("com.syratec.fileTransfer.delta", 1000);

	/**
	 * test task priority, default value for
	 * com.syratec.fileTransfer.testPriority property
	 */
	public static int testTaskPriority = Integer.getInteger(
			"com.syratec.fileTransfer.testPriority", 2000);

}
