/*
 * Holds the shared resources the batch service draws on: the main and GR data sources, a
 * communication provider, a failure builder and several singleton helpers, plus three thread pools
 * built once in the constructor from batch configuration properties. Callers take shared objects
 * through getters and get fresh per-use objects (queues, pollers, JDBC drivers, state handlers,
 * audit logs, locks) from the create methods, several of which hand one of the shared pools to
 * what they build. The two monitor factories and every domain status poller run on these pools, so
 * shutdown stops further work for all of them at once.
 */
package com.syratec.ha.batchprocessing;

import com.syratec.concurrent.BoundedThreadPoolExecutor;
import com.syratec.concurrent.F9ThreadFactoryFactory;
import com.syratec.datamodel.TransactionUtils;
import com.syratec.db.replication.ReplicationException;
import com.syratec.db.replication2.impl.DBUtils;
import com.syratec.dccom.DCComProvider;
import com.syratec.ha.batchprocessing.api.FailureBuilder;
import com.syratec.ha.batchprocessing.api.JSONBase;
import com.syratec.ha.batchprocessing.api.SkipReason;
import com.syratec.ha.batchprocessing.api.SkipReasonImpl;
import com.syratec.ha.batchprocessing.audit.BatchAuditLog;
import com.syratec.ha.batchprocessing.jdbc.driver.BatchJDBCDriver;
import com.syratec.ha.batchprocessing.queue.BatchQueue;
import com.syratec.ha.batchprocessing.queue.BatchQueueImpl;
import com.syratec.ha.coordinator.HaCoordinatorDbTask;
import com.syratec.ha.migration.HaLmUtils;
import com.syratec.ha.util.RevisionVersionGenerator;
import com.syratec.inf.ejb.LocalHomes;
import com.syratec.inf.interfaces.EJBUtils;
import com.syratec.inf.interfaces.ServiceUtil;
import com.syratec.jmx.MBeanUtils;
import com.syratec.util.VccConfigUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.LongSupplier;

import javax.inject.Inject;
import javax.inject.Named;
import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BatchServiceContext {

	private static final Logger LOG = LoggerFactory.getLogger(BatchServiceContext.class.getName());

	private final DCComProvider dccomProvider;
	private final DataSource mainDBDataSource;
	private final DataSource grDBDataSource;
	private final TransactionUtils transactionUtils = TransactionUtils.get();
	private final RevisionVersionGenerator versionGenerator = RevisionVersionGenerator.get();
	private final LongSupplier curTimeSupl = System::currentTimeMillis;
	private final MBeanUtils mbeanUtils = MBeanUtils.get();
	private final LocalHomes localHomes = LocalHomes.get();
	/**
	 * Worker pool shared by both monitor factories and returned by getExecutor, sized from the
	 * corePoolSize, maximumPoolSize and keepAliveTime properties.
	 */
	private final ExecutorService executor;
	/**
	 * Single-thread pool handed only to the migration monitor factory, so the tasks it receives
	 * run one at a time in submission order.
	 */
	private final ExecutorService notificationExecutor;
	/**
	 * Timer pool passed to every DomainStatusPoller created here, so all pollers share its
	 * threads.
	 */
	private final ScheduledExecutorService scheduler;

	private final HaMigrationMonitorFactory haMigrationMonitorFactory;
	private final FailureBuilder domainFailureBuilder;
	private final HaMMGroupMonitorFactory haMMGroupMonitorFactory;

	private ServiceUtil serviceUtil = ServiceUtil.get();

	@Inject
	public BatchServiceContext(
		DCComProvider dccomProvider,
		@Named("MainDBDataSource") DataSource mainDBDataSource,
		@Named("GRDBDataSource") DataSource grDBDataSource,
		FailureBuilder domainFailureBuilder) {


		this.dccomProvider = dccomProvider;
		this.mainDBDataSource = mainDBDataSource;
		this.grDBDataSource = grDBDataSource;
		this.domainFailureBuilder = domainFailureBuilder;
		ThreadFactory threadFactory = F9ThreadFactoryFactory.newThreadFactory("BatchServiceExecutor");
		// Properties are read only here, so changing them later does not resize the pools. Missing
		// keys fall back to the defaults shown: with no overrides the pool has 1 core thread, at
		// most 5000 threads and a keep-alive of 300 seconds. A non-numeric value makes valueOf
		// throw NumberFormatException and the context is not built.
		Properties properties = getBatchProperties();
		int corePoolSize = Integer.valueOf(
			properties.getProperty("com.syratec.sat.batchproperties.corePoolSize", "1"));
		int maximumPoolSize = Integer.valueOf(
			properties.getProperty("com.syratec.sat.batchproperties.maximumPoolSize", "5000"));
		long keepAliveTime = Long.valueOf(
			properties.getProperty("com.syratec.sat.batchproperties.keepAliveTime", "300"));
		executor = new BoundedThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime, TimeUnit.SECONDS,
			threadFactory);

		int schedulerCorePoolSize = Integer.valueOf(
			properties.getProperty("com.syratec.sat.batchproperties.schedulerCorePoolSize", "1"));
		scheduler = new ScheduledThreadPoolExecutor(schedulerCorePoolSize,
			F9ThreadFactoryFactory.newThreadFactory("BatchServiceScheduler"));
		// Built from the JDK factory, not from the named F9 thread factory used for the other two
		// pools.
		notificationExecutor = Executors.newSingleThreadExecutor();
		// serviceUtil is set by its field initializer before this body runs, so getHaLmUtils can
		// use it here; the HA manager service chain must therefore answer when this context is
		// constructed. Both factories receive the same executor.
		haMMGroupMonitorFactory = new HaMMGroupMonitorFactory(getHaLmUtils(), executor);
		haMigrationMonitorFactory = new HaMigrationMonitorFactory(getHaLmUtils(), executor, notificationExecutor);
	}

	public DCComProvider getDccomProvider() {
		return dccomProvider;
	}

	public DataSource getMainDBDataSource() {
		return mainDBDataSource;
	}

	public DataSource getGrDBDataSource() {
		return grDBDataSource;
	}

	public TransactionUtils getTransactionUtils() {
		return transactionUtils;
	}

	public RevisionVersionGenerator getVersionGenerator() {
		return versionGenerator;
	}

	public LongSupplier getCurTimeSupl() {
		return curTimeSupl;
	}

	public MBeanUtils getMbeanUtils() {
		return mbeanUtils;
	}

	public LocalHomes getLocalHomes() {
		return localHomes;
	}

	public HaMigrationMonitorFactory getHaMigrationMonitorFactory() {
		return haMigrationMonitorFactory;
	}

	/**
	 * Each call builds a new queue with its own thread factory, whose threads log uncaught
	 * exceptions at info level instead of going to the default handler. The caller's limit is
	 * applied before the queue is returned.
	 */
	public BatchQueue<Long> createBatchQueue(int queueLimit) {
		ThreadFactory f9tf = F9ThreadFactoryFactory.newThreadFactory("BatchQueueImpl");
		ThreadFactory tf = r -> {
			Thread thread = f9tf.newThread(r);
			thread.setUncaughtExceptionHandler((t, e) ->
				LOG.info("BatchQueueImpl thread factory exception", e));
			return thread;
		};
		BatchQueue<Long> result = new BatchQueueImpl<>(tf);
		result.limit(queueLimit);
		return result;
	}

	public SkipReason createSkipReason() {
		return new SkipReasonImpl();
	}

	public FailureBuilder getFailureBuilder() {
		return domainFailureBuilder;
	}

	public HaMMGroupMonitorFactory getHaMMGroupMonitorFactory() {
		return haMMGroupMonitorFactory;
	}

	public ServiceUtil getServiceUtil() {
		return serviceUtil;
	}

	/**
	 * Every poller is built on the one shared scheduler rather than its own thread.
	 */
	public DomainStatusPoller createDomainStatusPoller(int interval, IDomainStatusPoller.IDomainStatusHandler arg) {
		return new DomainStatusPoller(scheduler, interval, arg);
	}

	public BatchJDBCDriver createBatchJDBCDriver(DataSource ds) {
		return new BatchJDBCDriver(ds);
	}

	/**
	 * Walks the chain on every call rather than caching the result, so it reflects whatever the HA
	 * manager service returns at that moment.
	 */
	public HaLmUtils getHaLmUtils() {
		return serviceUtil
			.getHaManagerServiceThis()
			.getContext()
			.getHaLmManager()
			.getHaLmUtils();
	}

	public long getThisDataCenterId() {
		return EJBUtils.getCurrentDataCenterId();
	}

	public long getThisProviderId() {
		return EJBUtils.getThisProviderId();
	}

	public BatchStateHandler createBatchStateHandler(long batchId, int numNonfinal, boolean isPaused, BatchService srv) {
		return new BatchStateHandler(batchId, numNonfinal, isPaused, srv);
	}

	public BatchStateHandler createBatchStateHandler(long batchId, BatchService srv, JSONBase params) {
		return new BatchStateHandler(batchId, srv, params);
	}

	/**
	 * Asks DBUtils for a position against the main database; checkPosition can later test whether
	 * such a string is present in replication_positions.
	 */
	public String generatePosition() throws ReplicationException {
		return DBUtils.generatePosition(mainDBDataSource);
	}

	public BatchAuditLog createBatchAuditLog(DataSource mainDBDataSource) {
		return new BatchAuditLog(mainDBDataSource);
	}

	/**
	 * The constructor reads its pool settings from this set, so every key it looks up begins with
	 * the com.syratec.sat.batchproperties prefix.
	 */
	public Properties getBatchProperties() {
		return VccConfigUtils.findProperties("com.syratec.sat.batchproperties%");
	}

	public ExecutorService getExecutor() {
		return executor;
	}

	/**
	 * Each pool stops accepting new tasks while already submitted ones may finish; the call
	 * returns without waiting for any pool to terminate.
	 */
	public void shutdown() {
		executor.shutdown();
		scheduler.shutdown();
		notificationExecutor.shutdown();
	}

	/**
	 * Each call returns a fresh SafeLock, so callers that must exclude one another need to share
	 * the same instance.
	 */
	public Lock createLock() {
		return new SafeLock();
	}

	/**
	 * A ReentrantLock whose unlock logs and swallows runtime exceptions, such as the
	 * IllegalMonitorStateException ReentrantLock throws when the calling thread does not hold the
	 * lock, so an unlock in a finally block cannot replace an earlier exception.
	 */
	static class SafeLock extends ReentrantLock {

		private static final long serialVersionUID = 1L;

		@Override
		public void unlock() {
			try {
				super.unlock();
			} catch (RuntimeException e) {
				LOG.warn("unlock exception", e);
			}
		}
	}

	public String getCoordinator(String coordinator, boolean readWrite) {
		return HaCoordinatorDbTask.getCoordinator(coordinator, readWrite);
	}

	public Set<String> getAllActiveCoordinatorOfType(String type) {
		return HaCoordinatorDbTask.getAllActiveCoordinatorOfType(type);
	}

	/**
	 * Returns true only when the query finds a row for the position; a missing row and a logged
	 * SQLException both give false, so a database failure reads the same as an unknown position.
	 * Connection, statement and result set are closed by try-with-resources on every path,
	 * including the early return.
	 */
	public boolean checkPosition(String position) {

		try (Connection connection = mainDBDataSource.getConnection();
				 PreparedStatement statement = connection.prepareStatement(
					 "select 1 from replication_positions where position=?")
		) {
			statement.setString(1, position);
			try (ResultSet resultSet = statement.executeQuery()) {
				if (resultSet.next()) {
					resultSet.getInt(1);
					return true;
				}
			}
		} catch (SQLException e) {
			LOG.error("", e);
		}
		return false;
	}

}
